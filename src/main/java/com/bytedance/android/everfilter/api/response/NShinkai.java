/*
 * Plain data holder whose only field is an image byte array.
 */
package com.bytedance.android.everfilter.api.response;

public final class NShinkai {
  public byte[] image;
}

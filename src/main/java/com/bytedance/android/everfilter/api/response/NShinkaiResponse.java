/*
 * Response wrapper adding an NShinkai payload to the common NResponse fields.
 */
package com.bytedance.android.everfilter.api.response;

public final class NShinkaiResponse extends NResponse {
  public NShinkai data;
}

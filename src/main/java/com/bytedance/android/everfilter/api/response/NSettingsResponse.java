/*
 * Settings reply: the common code and message fields plus an NSettings payload.
 */
package com.bytedance.android.everfilter.api.response;

public class NSettingsResponse extends NResponse {
  public NSettings data;
}

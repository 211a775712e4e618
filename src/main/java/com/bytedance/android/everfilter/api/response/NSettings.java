/*
 * Plain data holder for the settings carried in NSettingsResponse.data.
 */
package com.bytedance.android.everfilter.api.response;

public class NSettings {
  public String twitterText;
  public int minBackoffMs;
  public int maxBackoffMs;
  public String splashUrl;
}

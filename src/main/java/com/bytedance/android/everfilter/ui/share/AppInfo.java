package com.bytedance.android.everfilter.ui.share;

import android.content.pm.ResolveInfo;

/**
 * Our own resolve info entities
 */
public final class AppInfo {

  /**
   * Stays null until set; the adapter reads it on every bind and click.
   */
  public ResolveInfo resolveInfo;
}

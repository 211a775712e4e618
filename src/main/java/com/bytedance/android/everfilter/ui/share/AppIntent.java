/*
 * Wrapper with a final intent field, passed to OnAppSelectedListener when an app is chosen.
 */
package com.bytedance.android.everfilter.ui.share;

import android.content.Intent;

public final class AppIntent {

  public final Intent intent;

  private AppIntent(Intent intent) {
    this.intent = intent;
  }

  public static AppIntent of(Intent intent) {
    return new AppIntent(intent);
  }
}

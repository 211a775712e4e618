/*
 * Lists the activities that can handle one intent. It queries the package manager once and returns
 * the same cached list on later calls to the same instance.
 */
package com.bytedance.android.everfilter.ui.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.bytedance.android.everfilter.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the activities that can handle an intent
 */
public final class AppResolver {

  /**
   * Data cache
   */
  private List<AppInfo> cache;
  private Intent intent;

  public AppResolver(Intent intent) {
    this.intent = intent;
  }

  public final List<AppInfo> resolveApps() {
    if (cache == null) {
      cache = new ArrayList<>();
    }

    List<AppInfo> result;
    // Only a non-empty cache is reused; if the query found no apps, every call queries again.
    if (cache.size() > 0) {
      result = cache;
    }
    else {
      PackageManager packageManager = App.getInstance().getPackageManager();
      // MATCH_DEFAULT_ONLY keeps to activities that accept the default category, as an implicit
      // start would.
      List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resolveInfoList) {
        AppInfo appInfo = new AppInfo();
        appInfo.resolveInfo = resolveInfo;
        cache.add(appInfo);
      }

      result = cache;
    }
    return result;
  }
}

/*
 * Opens a bottom sheet with a four-column grid of apps that can handle an intent and reports the
 * chosen app's explicit intent to the caller's listener. The constructor builds the sheet, grid
 * and adapter, then starts a background load. The grid stays empty until that load hands the
 * resolved list to the adapter, and show displays the sheet right after construction.
 */
package com.bytedance.android.everfilter.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bytedance.android.everfilter.R;

import java.util.List;

public final class ShareToAppDialog {
  private static int spanCount = 4;
  private final Activity activity;
  private AppShareAdapter adapter;
  private Intent intent;
  private int itemSpacing;
  private AppShareAdapter.OnAppSelectedListener listener;
  private RecyclerView recyclerView;
  private android.support.design.widget.BottomSheetDialog dialog;

  private ShareToAppDialog(Activity activity, Intent intent, AppShareAdapter.OnAppSelectedListener listener) {
    this.activity = activity;
    this.intent = intent;
    this.listener = listener;
    dialog = new android.support.design.widget.BottomSheetDialog(activity);
    dialog.setContentView(R.layout.dialog_share_to_app);
    View decorView = dialog.getWindow().getDecorView();

    int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    float itemWidth = activity.getResources().getDimension(R.dimen.share_icon_width);
    // Splits the width left after four icons into eight gaps, one on each side of every item; for
    // example, 1080 px wide with 200 px icons gives (1080 - 800) / 8 = 35 px per side.
    this.itemSpacing = (int) ((screenWidth - itemWidth * spanCount) / 8.0F);

    recyclerView = (RecyclerView) decorView.findViewById(R.id.list);
    recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
    adapter = new AppShareAdapter(activity, this.intent);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new GridSpacingDecoration());

    adapter.setListener(new AppShareAdapter.OnAppSelectedListener() {
      @Override public final void onAppSelected(AppIntent appIntent) {
        // The listener passed to show may be null; the callback is then skipped.
        if (ShareToAppDialog.this.listener != null) {
          ShareToAppDialog.this.listener.onAppSelected(appIntent);
        }

        // close the dialog once an app has been chosen
        android.support.a.a_2.dismissDialogSafely(ShareToAppDialog.this.dialog);
      }
    });

    new LoadAppsTask().execute();
  }

  public static void show(Activity activity, Intent intent, AppShareAdapter.OnAppSelectedListener listener) {
    ShareToAppDialog shareDialog = new ShareToAppDialog(activity, intent, listener);
    android.support.a.a_2.showDialogSafely(shareDialog.activity, shareDialog.dialog);
  }

  final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.left = itemSpacing;
      outRect.right = itemSpacing;
    }
  }

  /**
   * Resolving runs in doInBackground off the main thread, and onPostExecute then updates the
   * adapter on the main thread, as RecyclerView requires.
   */
  final class LoadAppsTask extends AsyncTask {

    @Override protected final Object doInBackground(Object[] params) {
      // A new resolver each time, so every dialog queries the package manager afresh.
      return new AppResolver(intent).resolveApps();
    }

    @Override protected final void onPostExecute(Object result) {
      List<AppInfo> apps = (List<AppInfo>) result;
      adapter.setApps(apps);
    }
  }
}

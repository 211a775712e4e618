/*
 * Shows resolved apps as a grid of icon and label cells and turns a tap into an explicit intent
 * for that app. The list starts empty and is replaced through setApps, and each bind reads the
 * AppInfo at its position. A click copies the base intent, points it at the tapped activity and
 * hands it to the listener wrapped in an AppIntent.
 */
package com.bytedance.android.everfilter.ui.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.android.everfilter.App;
import com.bytedance.android.everfilter.R;

import java.util.ArrayList;
import java.util.List;

public final class AppShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final Context context;
  private List<AppInfo> apps = new ArrayList<>();
  private OnAppSelectedListener listener;
  private Intent intent;

  public AppShareAdapter(Context context, Intent intent) {
    this.context = context;
    this.intent = intent;
  }

  public final void setListener(OnAppSelectedListener listener) {
    this.listener = listener;
  }

  /**
   * Keeps the given list itself and redraws every item, since any entry may have changed.
   */
  public final void setApps(List<AppInfo> apps) {
    this.apps = apps;
    this.notifyDataSetChanged();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new AppItemHolder(parent);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final AppInfo info = apps.get(position);
    if (holder instanceof AppItemHolder) {

      AppItemHolder gridHolder = (AppItemHolder) holder;
      gridHolder.nameView.setText(info.resolveInfo.loadLabel(gridHolder.packageManager));
      gridHolder.iconView.setImageDrawable(info.resolveInfo.loadIcon(gridHolder.packageManager));

      final AppShareAdapter adapter = this;
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public final void onClick(View view) {
          // The listener is read at click time, so one set after binding still receives taps; with
          // none set, a tap does nothing.
          if (adapter.listener != null) {
            // Works on a copy so the shared base intent never gains a component; each tap builds
            // its own explicit intent.
            Intent intent = new Intent(adapter.intent);
            ActivityInfo activityInfo = info.resolveInfo.activityInfo;
            ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
            intent.setComponent(componentName);
            adapter.listener.onAppSelected(AppIntent.of(intent));
          }
        }
      });
    }
  }

  /**
   * Every cell uses the one AppItemHolder type, so the instanceof check in onBindViewHolder always
   * passes.
   */
  @Override public final int getItemViewType(int position) {
    return 0;
  }

  @Override public final int getItemCount() {
    return apps.size();
  }

  final static class AppItemHolder extends AppGridHolder {
    private PackageManager packageManager;
    private TextView nameView;
    private ImageView iconView;

    public AppItemHolder(ViewGroup parent) {
      super(parent, R.layout.item_select_app_grid);
      nameView = (TextView) itemView.findViewById(R.id.name);
      iconView = (ImageView) itemView.findViewById(R.id.image);
      // Label and icon are loaded through this manager during bind.
      packageManager = App.getInstance().getPackageManager();
    }
  }

  /**
   * On app selected
   */
  public interface OnAppSelectedListener {

    void onAppSelected(AppIntent appIntent);
  }
}

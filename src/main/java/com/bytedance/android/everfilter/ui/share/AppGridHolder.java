/*
 * Base view holder for the share grid; it inflates the grid item layout with the parent's context,
 * without attaching it, as RecyclerView requires.
 */
package com.bytedance.android.everfilter.ui.share;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bytedance.android.everfilter.R;

public abstract class AppGridHolder extends RecyclerView.ViewHolder {
  public AppGridHolder(ViewGroup parent, int layout) {
    super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_app_grid, parent, false));
  }
}

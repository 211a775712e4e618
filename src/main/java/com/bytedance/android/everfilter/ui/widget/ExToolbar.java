/*
 * A Toolbar that passes its navigation icon and its inflated menu icons through a_2.tintDrawable,
 * using one color. Each constructor reads that color from the titlebar_icon_dark resource, and
 * every later navigation icon and menu inflation reuses it.
 */
package com.bytedance.android.everfilter.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.a.a_2;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import com.bytedance.android.everfilter.R;

/**
 * ExToolbar, simple way to configure single-tinted icons
 */
public class ExToolbar extends Toolbar {

  private int iconColor;

  public ExToolbar(Context context) {
    super(context);
    initIconColor();
  }

  public ExToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initIconColor();
  }

  public ExToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initIconColor();
  }

  private void initIconColor() {
    // Uses the theme-less Resources.getColor(int), so the color comes straight from the resource
    // value.
    iconColor = getResources().getColor(R.color.titlebar_icon_dark);
  }

  @Override public void setNavigationIcon(Drawable drawable) {
    super.setNavigationIcon(a_2.tintDrawable(iconColor, drawable));
  }

  @Override public void inflateMenu(int resId) {
    super.inflateMenu(resId);

    Menu menu = getMenu();
    // Only items present after this inflation are processed; items without an icon are skipped,
    // and items added later through getMenu() keep their original icons.
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      Drawable drawable = item.getIcon();
      if (drawable != null) {
        item.setIcon(a_2.tintDrawable(iconColor, drawable));
      }
    }
  }

  @Override public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
    super.setOnMenuItemClickListener(listener);
  }
}

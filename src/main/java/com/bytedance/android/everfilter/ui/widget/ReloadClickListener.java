/*
 * Handles ExWebView's error-view reload button: it reloads the current page and hides the error
 * view, which exists because this listener is attached to it.
 */
package com.bytedance.android.everfilter.ui.widget;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
  private ExWebView owner;

  ReloadClickListener(ExWebView owner) {
    this.owner = owner;
  }

  @Override public final void onClick(View v) {
    owner.reload();
    owner.errorView.hide();
  }
}

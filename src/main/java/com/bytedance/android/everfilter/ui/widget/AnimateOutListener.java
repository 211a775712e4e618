/*
 * Copies each value of FilterImageView's release or cancel animation into the view's alpha and
 * redraws as alpha falls toward 0, which brings the overlay back.
 */
package com.bytedance.android.everfilter.ui.widget;

import android.animation.ValueAnimator;

final class AnimateOutListener implements ValueAnimator.AnimatorUpdateListener {

  private FilterImageView view;

  AnimateOutListener(FilterImageView view) {
    this.view = view;
  }

  @Override
  public final void onAnimationUpdate(ValueAnimator animation) {
    view.alpha = (int) animation.getAnimatedValue();
    view.invalidate();
  }
}

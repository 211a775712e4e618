/*
 * Copies each value of FilterImageView's press animation into the view's alpha and redraws, which
 * fades the base image in and the overlay out.
 */
package com.bytedance.android.everfilter.ui.widget;

import android.animation.ValueAnimator;

final class AnimateInListener implements ValueAnimator.AnimatorUpdateListener {

  private FilterImageView view;

  AnimateInListener(FilterImageView view) {
    this.view = view;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    // The cast expects an animator built with ValueAnimator.ofInt, whose animated values are
    // Integers.
    view.alpha = (int) animation.getAnimatedValue();
    view.invalidate();
  }
}

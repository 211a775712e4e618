package com.bytedance.android.everfilter.ui.widget.indicator;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.bytedance.android.everfilter.R;

/**
 * Progress indicator that slides and fades in and out.
 */
public final class ProgressIndicator extends IndicatorView {
    /**
     * The last animation started. It is cancelled before each new one so show and hide don't fight
     * over alpha and translation.
     */
    private ViewPropertyAnimator animator;
    /**
     * The pending GONE of the last hide, removed by show so a quick show stays visible.
     */
    private Runnable goneTask;

    public ProgressIndicator(Activity activity) {
        super(activity);
    }

    public final void show() {
        if (getIndicatorView() != null) {
            if (animator != null) {
                animator.cancel();
            }
            getIndicatorView().removeCallbacks(goneTask);
            getIndicatorView().setVisibility(View.VISIBLE);
            getIndicatorView().setAlpha(0);
            // Starts one grid4 height above its resting place, then slides down while fading in
            // over 200 ms.
            getIndicatorView().setTranslationY(-getIndicatorView().getResources().getDimensionPixelSize(R.dimen.grid4));
            animator = getIndicatorView().animate();
            animator.alpha(1).translationY(0).setDuration(200).start();
        }
    }

    public final void hide() {
        if (getIndicatorView() != null) {
            if (animator != null) {
                animator.cancel();
            }
            // GONE is applied after the same 200 ms the fade-out takes, so the slide-up stays
            // visible until it ends. Only the last hide's GONE stays pending.
            getIndicatorView().removeCallbacks(goneTask);
            getIndicatorView().postDelayed(goneTask = new Runnable() {
                @Override
                public final void run() {
                    getIndicatorView().setVisibility(View.GONE);
                }
            }, 200);
            animator = getIndicatorView().animate();
            animator.alpha(0).translationY(-getIndicatorView().getResources().
                    getDimensionPixelSize(R.dimen.grid4)).setDuration(200).start();
        }
    }

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching; the base class adds it to the content root.
        return inflater.inflate(R.layout.indicator_progress, container, false);
    }
}

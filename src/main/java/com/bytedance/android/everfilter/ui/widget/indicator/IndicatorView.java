/*
 * Base for overlays placed on an activity's content root: the constructor asks the subclass to
 * build the view, adds it to the root FrameLayout and hides it, and subclasses then toggle it
 * through getIndicatorView.
 */
package com.bytedance.android.everfilter.ui.widget.indicator;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class IndicatorView {
    private View indicatorView;

    /**
     * Requires setContentView to have run first; createView is called here, before the subclass
     * constructor body and field initializers run.
     */
    public IndicatorView(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view == null) {
            throw new IllegalStateException("The activity has not set content view yet.");
        }
        if (!(view instanceof FrameLayout)) {
            throw new IllegalAccessError("The root view of the activity must be FrameLayout");
        }

        indicatorView = createView(activity.getLayoutInflater(), (ViewGroup) view);
        ((ViewGroup) view).addView(indicatorView);
        indicatorView.setVisibility(View.GONE);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected final View getIndicatorView() {
        return indicatorView;
    }
}

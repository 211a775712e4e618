/*
 * Indicator inflated from indicator_no_network; show and hide only switch the view between VISIBLE
 * and GONE, with no animation.
 */
package com.bytedance.android.everfilter.ui.widget.indicator;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.android.everfilter.R;

/**
 * Indicator shown when the network is unavailable.
 */
public final class NoNetworkIndicator extends IndicatorView {
    /**
     * Set by createView while the superclass constructor runs; it must stay without an
     * initializer, because one would run afterwards and reset it to null.
     */
    public TextView refreshText;

    public NoNetworkIndicator(Activity activity) {
        super(activity);
    }

    public final void show() {
        getIndicatorView().setVisibility(View.VISIBLE);
    }

    public final void hide() {
        getIndicatorView().setVisibility(View.GONE);
    }

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.indicator_no_network, container, false);
        refreshText = (TextView) view.findViewById(R.id.tv_refresh);
        view.findViewById(R.id.tv_des);
        return view;
    }
}

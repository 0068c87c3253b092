package com.vivo.rxui.view.splitview.impl;

import android.util.DisplayMetrics;
import android.view.View;

import com.vivo.responsivecore.a_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Widths of the first of three panes (side, main, sub): a lower bound, an upper bound and a
 * default, for the width class of the window (4 or 8 are wide enough for three panes; other
 * classes get -1, no first pane).
 */
public class DefaultTriadSplitPriorityTemplate {

    private static final float MIN_FIRST_DP = 250f;

    protected final View mView;
    protected final a_2 mCurrentDeviceInfo;
    /** Computed ranges by device key. */
    protected final Map<String, float[]> mFirstRangeCache = new HashMap<>();

    public DefaultTriadSplitPriorityTemplate(View view, a_2 deviceInfo) {
        this.mView = view;
        this.mCurrentDeviceInfo = deviceInfo;
    }

    /** Default width of the first pane for the short and long side of the display. */
    protected float getFirstDefaultValue(int splitFold, float min, float max) {
        return (splitFold == 4 || splitFold == 8) ? min * 0.4f : -1f;
    }

    public float[] getInitialFirstRange(int splitFold) {
        if (splitFold != 4 && splitFold != 8) {
            return new float[]{-1f, -1f, -1f};
        }
        DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
        float min = Math.min(metrics.widthPixels, metrics.heightPixels);
        float max = Math.max(metrics.widthPixels, metrics.heightPixels);
        return new float[]{MIN_FIRST_DP * metrics.density, min * 0.6f, getFirstDefaultValue(splitFold, min, max)};
    }
}

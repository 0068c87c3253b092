package com.vivo.rxui.view.splitview.impl;

import com.vivo.responsivecore.a_2;

/**
 * When a split view shows its two panes side by side, and how it shares the width: the sub pane
 * is the proportion times the main pane.
 */
public class c_2 {

    /** Windows from this width (dp) on show both panes. */
    private static final int SPLIT_MIN_WIDTH_DP = 600;
    private static final float DEFAULT_PROPORTION = 1.5f;

    public boolean checkResponse(a_2 deviceInfo) {
        return deviceInfo != null && deviceInfo.getWidth() >= SPLIT_MIN_WIDTH_DP;
    }

    public float getSplitProportion(a_2 deviceInfo) {
        return DEFAULT_PROPORTION;
    }
}

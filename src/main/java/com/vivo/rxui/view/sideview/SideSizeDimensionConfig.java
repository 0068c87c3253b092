package com.vivo.rxui.view.sideview;

import android.view.View;

import com.vivo.responsivecore.a_2;

/**
 * How a side panel behaves at a window width: whether it stands beside the content (show type 3)
 * or slides over it (0) with a mask behind it (mask type 1), and how far it can be dragged.
 */
public class SideSizeDimensionConfig {

    /** Windows from this width (dp) on keep the side panel beside the content. */
    private static final int WIDE_DP = 840;
    private static final int MIN_DRAG_DP = 240;
    private static final float MAX_DRAG_SHARE = 0.4f;

    protected final View view;
    protected final a_2 deviceInfo;
    protected final int templateMode;

    public SideSizeDimensionConfig(View view, a_2 deviceInfo, int templateMode) {
        this.view = view;
        this.deviceInfo = deviceInfo;
        this.templateMode = templateMode;
    }

    public int getSideShowTypeByWidth(a_2 deviceInfo) {
        return deviceInfo.getWidth() >= WIDE_DP ? 3 : 0;
    }

    public int getMaskViewTypeByWidth(a_2 deviceInfo) {
        return deviceInfo.getWidth() >= WIDE_DP ? 0 : 1;
    }

    public int getMinDragWidthByWidth(a_2 deviceInfo) {
        return Math.round(MIN_DRAG_DP * view.getResources().getDisplayMetrics().density);
    }

    public int getMaxDragWidthByWidth(a_2 deviceInfo) {
        return Math.max(getMinDragWidthByWidth(deviceInfo), Math.round(deviceInfo.getWindowWidth() * MAX_DRAG_SHARE));
    }
}

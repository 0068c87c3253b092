package com.vivo.rxui.view.sideview;

import android.view.View;

import com.vivo.responsivecore.DeviceInfo2;
import com.vivo.responsivecore.a_2;
import com.vivo.responsivecore.b_2;

import sizebased.DeviceKeys;

/**
 * How a side panel behaves at a window width: whether it stands beside the content (show type 3)
 * or slides over it (0) with a mask behind it (mask type 1), and how far it can be dragged. The side
 * view asks with the window it holds; its split configurations by size level are the DeviceKeys
 * it holds.
 */
public class SideSizeDimensionConfig extends DeviceKeys {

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

    public SideSizeDimensionConfig(View view, DeviceInfo2 deviceInfo, int templateMode) {
        this(view, toWindow(view, deviceInfo), templateMode);
    }

    private static a_2 toWindow(View view, DeviceInfo2 deviceInfo) {
        return deviceInfo instanceof a_2 ? (a_2) deviceInfo : b_2.l().f(view.getContext());
    }

    public int getSideShowTypeByWidth(DeviceInfo2 deviceInfo) {
        return getSideShowTypeByWidth(toWindow(view, deviceInfo));
    }

    public int getMaskViewTypeByWidth(DeviceInfo2 deviceInfo) {
        return getMaskViewTypeByWidth(toWindow(view, deviceInfo));
    }

    public int getMinDragWidthByWidth(DeviceInfo2 deviceInfo) {
        return getMinDragWidthByWidth(toWindow(view, deviceInfo));
    }

    public int getMaxDragWidthByWidth(DeviceInfo2 deviceInfo) {
        return getMaxDragWidthByWidth(toWindow(view, deviceInfo));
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

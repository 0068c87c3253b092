/*
 * Answers device and layout questions for an ordinary phone. Every pad, fold, split-screen, pen
 * and large-layout check is a constant false, and compact layout is true. Only the text direction
 * and language checks read anything at run time: they read the default locale on each call. The
 * fold-state methods pass straight on to the inherited device-state register and unregister
 * methods.
 */
package com.android.notes.utils;

import android.content.Context;
import android.hardware.devicestate.DeviceStateManager;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Device kind checks under this name: the same answers as {@link DeviceUtils3} (an ordinary phone),
 * plus the checks only these callers use.
 */
public class DeviceUtils extends DeviceUtils3 {

    public static boolean isPadStyle() {
        return false;
    }

    public static boolean isFloatToolbarStyle() {
        return false;
    }

    public static boolean isFoldStyle() {
        return false;
    }

    public static boolean isLargeLayout() {
        return false;
    }

    public static boolean isSplitScreenMode() {
        return false;
    }

    public static boolean isMediumLayout() {
        return false;
    }

    public static boolean isExpandedLayout() {
        return false;
    }

    public static boolean hasFoldState() {
        return false;
    }

    public static boolean isPenSupported() {
        return false;
    }

    public static boolean needsAdjustResize() {
        return false;
    }

    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean needDigitPadding() {
        return false;
    }

    public static boolean isFontAdaptive() {
        return false;
    }

    public static boolean useFinishTransition() {
        return false;
    }

    /** A phone lays its screens out in the compact (single-pane) form. */
    public static boolean isCompactLayout() {
        return true;
    }

    /**
     * The context is not read; the answer is always false.
     */
    public static boolean isUnfoldedScreen(Context context) {
        return false;
    }

    public static boolean isLargeScreenMode(Context context) {
        return false;
    }

    /**
     * Decides direction from the default locale's script, so Arabic or Hebrew locales give true; a
     * view's own layout direction does not count.
     */
    public static boolean isLayoutRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtl() {
        return isLayoutRtl();
    }

    /**
     * Compares the language code alone, so zh-CN and zh-TW both give true whatever the region.
     */
    public static boolean isChineseLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Passes context and callback unchanged and returns whatever the inherited registration
     * returns.
     */
    public static Method registerFoldStateCallback(Context context, DeviceStateManager.DeviceStateCallback callback) {
        return registerDeviceStateCallback(context, callback);
    }

    public static void unregisterFoldStateCallback(Context context, DeviceStateManager.DeviceStateCallback callback) {
        unregisterDeviceStateCallback(context, callback);
    }
}

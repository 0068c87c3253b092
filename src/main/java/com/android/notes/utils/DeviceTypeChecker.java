package com.android.notes.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Device kind checks under this name: the same answers as {@link DeviceUtils3} (an ordinary phone),
 * plus the checks only these callers use.
 */
public class DeviceTypeChecker extends DeviceUtils3 {

    /** A phone lays its screens out in the compact (single-pane) form. */
    public static boolean isCompactLayout() {
        return true;
    }

    public static boolean isDefaultDevice() {
        return true;
    }

    public static boolean isLargeScreenStyle() {
        return false;
    }

    public static boolean isAgingMode() {
        return false;
    }

    public static boolean isLargeLayoutDevice() {
        return false;
    }

    public static boolean isSplitScreen() {
        return false;
    }

    public static boolean isSplitLayoutDevice() {
        return false;
    }

    public static boolean isTargetDevice() {
        return false;
    }

    public static boolean isSmallScreenDevice() {
        return false;
    }

    public static boolean isUnifiedTodoList() {
        return false;
    }

    public static boolean needCustomHighlightColor() {
        return false;
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }
}

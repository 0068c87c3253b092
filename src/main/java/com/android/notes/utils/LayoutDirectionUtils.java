package com.android.notes.utils;

/**
 * Right-to-left layout of the current locale; see {@link DeviceUtils#isRtl()}.
 */
public class LayoutDirectionUtils {

    public static boolean isRtl() {
        return DeviceUtils.isRtl();
    }

    public static boolean isLayoutRtl() {
        return DeviceUtils.isRtl();
    }
}

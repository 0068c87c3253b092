package com.torviria.core.utils;

import android.content.Context;
import android.os.Build;
import android.util.FtDeviceInfo;

/** Stand-in for the widget SDK's device helper: device type from the framework, screen size from the metrics. */
public class VDeviceUtils {

    public static boolean isPad() {
        return "tablet".equals(FtDeviceInfo.getDeviceType());
    }

    public static boolean isFlip() {
        return "flip".equals(FtDeviceInfo.getDeviceType());
    }

    public static boolean isVivoPhone() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isAarOverSeas() {
        return VRomVersionUtils.isOverSeas();
    }

    /** Overseas builds of the merged ROM line (5.0 and later). */
    public static boolean isAarOverSeasMergeRom(float mergedRomVersion) {
        return isAarOverSeas() && mergedRomVersion >= 5.0f;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

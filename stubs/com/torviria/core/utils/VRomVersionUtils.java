package com.torviria.core.utils;

import android.content.Context;
import android.os.FtBuild;

/**
 * Stand-in for the widget SDK's ROM-version helper. The version comes from the framework
 * (0 on an ordinary phone) unless the app sets the merged version itself.
 */
public class VRomVersionUtils {

    private static float sMergedRomVersion = -1f;

    public static float getCurrentRomVersion() {
        return FtBuild.getRomVersion();
    }

    public static float getMergedRomVersion(Context context) {
        return sMergedRomVersion >= 0 ? sMergedRomVersion : getCurrentRomVersion();
    }

    public static void setMergedRomVersion(float version) {
        sMergedRomVersion = version;
    }

    public static boolean isOverSeas() {
        return FtBuild.isOverSeas();
    }

    public static boolean isAarOverSeas() {
        return isOverSeas();
    }

    public static boolean isDomesticStyle(Context context) {
        return !isOverSeas() && getMergedRomVersion(context) >= 14.0f;
    }

    public static boolean isDomesticStyle15(Context context) {
        return !isOverSeas() && getMergedRomVersion(context) >= 15.0f;
    }

    public static boolean isDomesticStyle16(Context context) {
        return !isOverSeas() && getMergedRomVersion(context) >= 16.0f;
    }

    public static boolean isGreaterThanVos5_0(Context context) {
        return isOverSeas() && getMergedRomVersion(context) >= 5.0f;
    }

    public static boolean isGreaterThanVos6_0(Context context) {
        return isOverSeas() && getMergedRomVersion(context) >= 6.0f;
    }
}

package com.android.notes.utils;

/**
 * Right-to-left layout of the current locale; see {@link DisplayUtils#isRtl()}.
 */
public class RtlUtils {

    public static boolean isRtl() {
        return DisplayUtils.isRtl();
    }
}

package com.vivo.analytics.util;

import android.util.Log;

/** Log of the analytics SDK. Debug lines are written only while isDebug is set. */
public final class LogUtil {
    private static final String PREFIX = "VivoData_";
    public static boolean isDebug = false;

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (isDebug) {
            Log.d(PREFIX + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}

package com.vivo.analytics.core.log;

import android.util.Log;

/**
 * Stand-in for the analytics SDK's internal log: lines go to the platform log under "VivoData_"
 * and the caller's tag; callers write their detail lines only while DEBUG is set (off by default).
 */
public final class AnalyticsLog {
    private static final String PREFIX = "VivoData_";
    public static boolean DEBUG = false;

    private AnalyticsLog() {
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg, Throwable tr) {
        Log.i(PREFIX + tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, msg, tr);
    }
}

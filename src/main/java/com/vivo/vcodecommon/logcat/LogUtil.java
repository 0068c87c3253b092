/*
 * Each method forwards to android.util.Log at the same priority and adds no filtering or
 * formatting; only the debug, info and error levels exist here.
 */
package com.vivo.vcodecommon.logcat;

import android.util.Log;

/** Log of the telemetry SDK. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}

/*
 * Static wrappers over android.util.Log at four levels. Each message goes through String.valueOf,
 * so a null message logs as the text "null" instead of reaching Log as null.
 */
package com.vivo.penengine.common.util;

import android.util.Log;

/**
 * Log output of the pen engine; every tag gets the engine prefix.
 */
public class LogUtil {
    /**
     * With this prefix, a tag such as "BitmapUtil" is logged as "PenEngine-BitmapUtil".
     */
    private static final String PREFIX = "PenEngine-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}

/*
 * Thin wrapper over android.util.Log at debug, info and error level that prefixes every tag.
 */
package com.vivo.aiengine.find.device.sdk.impl.util;

import android.util.Log;

/**
 * Log of the device-finder SDK, under a common prefix.
 */
public final class LogUtil {
    /**
     * Tag "Scan" is logged as "FindDevice_Scan".
     */
    private static final String PREFIX = "FindDevice_";

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}

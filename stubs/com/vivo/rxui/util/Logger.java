package com.vivo.rxui.util;

import android.util.Log;

/**
 * Stand-in for the responsive UI library's logger.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

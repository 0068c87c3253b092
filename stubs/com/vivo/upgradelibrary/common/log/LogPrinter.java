package com.vivo.upgradelibrary.common.log;

import android.util.Log;

/**
 * Stand-in for the upgrade SDK's UI-side log printer: lines go to the platform log under the
 * caller's tag.
 */
public final class LogPrinter {
    private LogPrinter() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

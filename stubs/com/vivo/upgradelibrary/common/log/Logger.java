package com.vivo.upgradelibrary.common.log;

import android.util.Log;

/**
 * Stand-in for the upgrade SDK's logger: lines go to the platform log under the caller's tag.
 */
public final class Logger {
    private Logger() {
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}

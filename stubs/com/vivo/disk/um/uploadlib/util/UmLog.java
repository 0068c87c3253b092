package com.vivo.disk.um.uploadlib.util;

import android.util.Log;

/**
 * Stand-in for the cloud-disk SDK's upload log: lines go to the platform log under the caller's tag.
 */
public final class UmLog {
    private UmLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}

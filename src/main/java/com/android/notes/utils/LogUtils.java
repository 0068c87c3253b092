package com.android.notes.utils;

import android.util.Log;

/**
 * The same log calls as LogUtils2, under this name; adds the names only these callers use.
 */
public class LogUtils extends LogUtils2 {

    public static void important(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warnWithThrowable(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void aitI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void printLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void severe(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

/*
 * Static pass-throughs to android.util.Log at debug, warning and error level; the private
 * constructor keeps the class from being instantiated.
 */
package com.evmerel.widget.common.util;

import android.util.Log;

/**
 * Log facade of the widget library.
 */
public class VivoLog {

    private VivoLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Static wrappers over android.util.Log that put "GptKit-" in front of each tag. String.valueOf
 * turns a null message into the text "null", so Log never receives null. The overload of e with a
 * Throwable also logs its stack trace.
 */
package com.vivo.ai.gpt.kit.core.utils;

import android.util.Log;

/**
 * The kit's log: every line goes to logcat under the "GptKit-" prefixed tag.
 */
public final class KitLogUtils {
    private static final String PREFIX = "GptKit-";

    private KitLogUtils() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}

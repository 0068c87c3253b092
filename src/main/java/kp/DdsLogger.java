package kp;

import android.util.Log;

/**
 * Log of the distributed-device SDKs (cowork, proxy), with masking of device ids and other
 * sensitive values: only the first and last two characters of a value are kept.
 */
public final class DdsLogger {
    private static final String PREFIX = "v_dfs_sdk";

    private DdsLogger() {
    }

    public static void log(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }

    public static void errorWithCause(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg + (t == null || t.getCause() == null ? "" : " cause: " + t.getCause()), t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }

    /** "abcdef" becomes "ab**ef"; values of four characters or fewer become "**". */
    public static String mask(String value) {
        if (value == null) {
            return "null";
        }
        if (value.length() <= 4) {
            return "**";
        }
        return value.substring(0, 2) + "**" + value.substring(value.length() - 2);
    }

    public static String maskFlag(String value) {
        return mask(value);
    }

    public static String maskId(String value) {
        return mask(value);
    }
}

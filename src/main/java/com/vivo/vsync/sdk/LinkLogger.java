/*
 * Static logging front end: each level method drops the message when its level number is below
 * sLevel, otherwise it forwards to the pluggable ILogger under the fixed tag "HandOff_", with the
 * caller's tag in brackets at the front of the text. The level numbers run VERBOSE 1, DEBUG 3,
 * INFO 5, WARN 7, ERROR 9, so setLevel(7) drops d and i calls but passes w and e. After each
 * accepted call, the message without the caller tag goes to the empty addDebugShowMsg hook.
 */
package com.vivo.vsync.sdk;

import com.vivo.vsync.sdk.util.DefaultLogger;

public class LinkLogger {
    /**
     * 是否将data输出到ui上
     */
    public static final boolean UI_SHOW_LOG = false;
    public static final boolean SHOW_BUSINESS_DATA = false;
    private static final String TAG = "HandOff_";
    private static final int VERBOSE_LEVEL = 1;
    private static final int DEBUG_LEVEL = 3;
    private static final int INFO_LEVEL = 5;
    private static final int ERROR_LEVEL = 9;
    private static final int WARN_LEVEL = 7;
    private static ILogger sLogger = new DefaultLogger();
    /**
     * Messages whose level number is lower than this are dropped; it stays 0 until the static
     * block below sets VERBOSE, which lets everything through.
     */
    private static int sLevel;

    static {
        // Runs while sLevel is still 0, so this line is always logged, through the DefaultLogger
        // set just above.
        i(TAG, "SHOW_BUSINESS_DATA:" + SHOW_BUSINESS_DATA);
        sLevel = VERBOSE_LEVEL;
    }

    public static void d(String tag, String msg) {
        // The debug variant puts a comma after the closing bracket, unlike the other levels.
        String deliverMsg = "[" + tag + "]," + msg;
        if (DEBUG_LEVEL < sLevel) {
            return;
        }
        sLogger.d(TAG, deliverMsg);
        addDebugShowMsg(msg);
    }

    public static void d(String msg) {
        if (DEBUG_LEVEL < sLevel) {
            return;
        }
        sLogger.d(TAG, msg);
        addDebugShowMsg(msg);
    }


    public static void e(String tag, String msg) {
        String deliverMsg = "[" + tag + "]" + msg;
        if (ERROR_LEVEL < sLevel) {
            return;
        }
        sLogger.e(TAG, deliverMsg);
        addDebugShowMsg(msg);
    }

    public static void e(String msg) {
        if (ERROR_LEVEL < sLevel) {
            return;
        }
        sLogger.e(TAG, msg);
        addDebugShowMsg(msg);
    }

    public static void i(String tag, String msg) {
        String deliverMsg = "[" + tag + "]" + msg;
        if (INFO_LEVEL < sLevel) {
            return;
        }
        sLogger.i(TAG, deliverMsg);
        addDebugShowMsg(msg);
    }

    public static void i(String msg) {
        if (INFO_LEVEL < sLevel) {
            return;
        }
        sLogger.i(TAG, msg);
        addDebugShowMsg(msg);
    }

    public static void w(String tag, String msg) {
        String deliverMsg = "[" + tag + "]" + msg;
        if (WARN_LEVEL < sLevel) {
            return;
        }
        sLogger.w(TAG, deliverMsg);
        addDebugShowMsg(msg);
    }

    public static void w(String msg) {
        if (WARN_LEVEL < sLevel) {
            return;
        }
        sLogger.w(TAG, msg);
        addDebugShowMsg(msg);
    }


    public static void e(String tag, String msg, Throwable e) {
        String deliverMsg = "[" + tag + "]" + msg;
        if (ERROR_LEVEL < sLevel) {
            return;
        }
        sLogger.e(TAG, deliverMsg, e);
        addDebugShowMsg(msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        String deliverMsg = "[" + tag + "]" + msg;
        if (WARN_LEVEL < sLevel) {
            return;
        }
        sLogger.w(TAG, deliverMsg, e);
        addDebugShowMsg(msg);
    }

    public static void e(String msg, Throwable e) {
        if (ERROR_LEVEL < sLevel) {
            return;
        }
        // A newline is appended so the stack trace starts on its own line.
        sLogger.e(TAG, msg + "\n", e);
        addDebugShowMsg(msg);
    }

    private static void addDebugShowMsg(String msg) {
    }

    /**
     * The change is announced at error level before it applies, so it is dropped when the old
     * level is above 9, e.g. when going from 10 to 1.
     */
    public static void setLevel(int level) {
        e(TAG, "setLevel:" + level);
        sLevel = level;
    }

    /**
     * The announcement goes through the old logger; after a null is set, every accepted log call
     * throws NullPointerException.
     */
    public static void setLogger(ILogger logger) {
        e(TAG, "setLogger:" + logger);
        sLogger = logger;
    }

}

/*
 * A thin wrapper over the platform log that prefixes each tag with one of two fixed strings, one
 * for app logs and one for widget logs. The IfEnabled methods, debugDetail and the aliases that
 * call them log only in debug mode: an eng build, or the log-control property set to "yes" when
 * the class loads. The short one- and one-letter-and-throwable methods forward to the same levels
 * as the named ones. billDebug has its own pair of property checks.
 */
package com.android.notes.utils;

import android.os.Build;
import android.os.SystemProperties;

import vivo.util.VLog;

public class Logger {
    private final static boolean IS_ENG = Build.TYPE.equals("eng");
    /**
     * Spaces are stripped first, so a value of "y e s" also turns logging on; the flags are read
     * once at class load, so a later property change is not seen by this process.
     */
    private final static boolean LOG_CTRL_ENABLED = "yes".equals(SystemProperties.get("persist.sys.log.ctrl", "unknown").replace(" ", ""));
    private final static boolean DEBUG_ENABLED = IS_ENG || LOG_CTRL_ENABLED;

    public static void widgetDebug(String tag, String message) {
        VLog.d("BBKNoteWidget-" + tag, message);
    }

    public static void widgetDebugIfEnabled(String tag, String message) {
        if (DEBUG_ENABLED) {
            VLog.d("BBKNoteWidget-" + tag, message);
        }
    }

    public static void widgetErrorWithTrace(String tag, String message, Throwable t) {
        VLog.e("BBKNoteWidget-"+tag, message, t);
    }

    public static void info(String tag, String message) {
        VLog.i("BBKNotes-" + tag, message);
    }

    public static void debug(String tag, String message) {
        VLog.d("BBKNotes-" + tag, message);
    }

    public static void verbose(String tag, String message) {
        VLog.v("BBKNotes-" + tag, message);
    }

    public static void billDebug(String tag, String message) {
        // Needs both properties: the bill log switch true, and persist.sys.is_root equal to "1"
        // once spaces are removed; debug mode plays no part.
        if (SystemProperties.getBoolean("bbk.note.bill.log.priv", false)) {
            if ("1".equals(SystemProperties.get("persist.sys.is_root", "unknown").replace(" ", ""))) {
                VLog.d("BBKNotes-" + tag, message);
            }
        }
    }

    public static void verboseIfEnabled(String tag, String message) {
        if (DEBUG_ENABLED) {
            VLog.v("BBKNotes-" + tag, message);
        }
    }

    public static void warn(String tag, String message) {
        VLog.w("BBKNotes-" + tag, message);
    }

    public static void error(String tag, String message) {
        VLog.e("BBKNotes-" + tag, message);
    }

    public static void errorWithTrace(String tag, String message, Throwable t) {
        VLog.e("BBKNotes-" + tag, message, t);
    }

    public static boolean isDebugEnabled() {
        return DEBUG_ENABLED;
    }

    public static void d(String tag, String message) {
        VLog.d("BBKNotes-" + tag, message);
    }

    public static void i(String tag, String message) {
        VLog.i("BBKNotes-" + tag, message);
    }

    public static void v(String tag, String message) {
        VLog.v("BBKNotes-" + tag, message);
    }

    public static void w(String tag, String message) {
        VLog.w("BBKNotes-" + tag, message);
    }

    public static void w(String tag, String message, Throwable t) {
        VLog.w("BBKNotes-" + tag, message, t);
    }

    public static void e(String tag, String message) {
        VLog.e("BBKNotes-" + tag, message);
    }

    public static void e(String tag, String message, Throwable t) {
        VLog.e("BBKNotes-" + tag, message, t);
    }

    public static void vIfEnabled(String tag, String message) {
        verboseIfEnabled(tag, message);
    }

    public static void debugVerbose(String tag, String message) {
        verboseIfEnabled(tag, message);
    }

    public static void debugDetail(String tag, String message) {
        if (DEBUG_ENABLED) {
            VLog.d("BBKNotes-" + tag, message);
        }
    }

    public static boolean isDebug() {
        return DEBUG_ENABLED;
    }
}

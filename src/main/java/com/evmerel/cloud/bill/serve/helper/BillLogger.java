/*
 * Static wrappers send log lines at four levels, each gated by its own static flag, with a shared
 * prefix joined to the caller's tag.
 */
package com.evmerel.cloud.bill.serve.helper;

import vivo.util.VLog;

public class BillLogger {
    static String logPrefix = "BBKNote_BillMigrate-";

    static boolean verboseEnabled = true;
    /**
     * Read once at class load: debug output is on only if this call returned "yes" then, and a
     * later change is not seen while the class stays loaded.
     */
    static boolean debugEnabled = com.vivo.c.g.a("persist.sys.log.ctrl", "no").equals("yes");
    static boolean infoEnabled = true;
    static boolean warnEnabled = true;
    static boolean errorEnabled = true;

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            VLog.d(logPrefix + tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (infoEnabled) {
            VLog.i(logPrefix + tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (warnEnabled) {
            VLog.w(logPrefix + tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (errorEnabled) {
            VLog.e(logPrefix + tag, msg);
        }
    }

    /**
     * Uses the same gate as error but also passes the throwable, so its stack trace is logged.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        if (errorEnabled) {
            VLog.e(logPrefix + tag, msg, tr);
        }
    }
}

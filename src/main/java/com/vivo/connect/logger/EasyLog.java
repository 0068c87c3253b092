/*
 * Filters log calls by one static threshold and forwards those that pass to VLog under a shared
 * tag prefix. Each method compares the threshold with its own fixed constant, so setLevel and
 * setPrefix affect every later call from any class; both fields are plain statics with no locking.
 */
package com.vivo.connect.logger;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import vivo.util.VLog;

/**
 * 日志打印类
 */
public class EasyLog {
    public static final int ALL     = 0;
    public static final int VERBOSE = 2;
    public static final int DEBUG   = 3;
    public static final int INFO    = 4;
    public static final int WARN    = 5;
    public static final int ERROR   = 6;
    public static final int ASSERT  = 7;
    /**
     * A call prints only when level is at most its own constant. The default ALL (0) lets every
     * method through, while setLevel(WARN), which is 5, silences d, i and v and keeps w and e.
     */
    private static int level = ALL;
    /**
     * Prepended to every tag; it starts empty, so tags pass unchanged until setPrefix is called.
     */
    private static String PREFIX = "";

    public static void d(String tag, String message) {
        if (level <= DEBUG) {
            VLog.d(PREFIX + tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (level <= ERROR) {
            VLog.e(PREFIX + tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (level <= INFO) {
            VLog.i(PREFIX + tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (level <= VERBOSE) {
            VLog.v(PREFIX + tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (level <= WARN) {
            VLog.w(PREFIX + tag, message);
        }
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (level <= DEBUG) {
            VLog.d(PREFIX + tag, message, throwable);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (level <= ERROR) {
            VLog.e(PREFIX + tag, message, throwable);
        }
    }

    public static void i(String tag, String message, Throwable throwable) {
        if (level <= INFO) {
            VLog.i(PREFIX + tag, message, throwable);
        }
    }

    public static void v(String tag, String message, Throwable throwable) {
        if (level <= VERBOSE) {
            VLog.v(PREFIX + tag, message, throwable);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (level <= WARN) {
            VLog.w(PREFIX + tag, message, throwable);
        }
    }

    /**
     * 以INFO等级判断，以debug输出，tag带"_1001"前缀
     */
    public static void i1001(String tag, String message) {
        if (level <= INFO) {
            // The "_1001" marker sits between the prefix and the caller's tag, so prefix "P" with
            // tag "T" gives the tag "P_1001T".
            VLog.d(PREFIX + "_1001" + tag, message);
        }
    }

    public static void setLevel(@LogLevel int level) {
        EasyLog.level = level;
    }

    public static void setPrefix(String prefix) {
        // Null and empty input both become "", so the concatenations in the log methods never put
        // "null" in front of a tag.
        EasyLog.PREFIX = TextUtils.isEmpty(prefix) ? "" : prefix;
    }

    /**
     * 指明日志等级
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }
}

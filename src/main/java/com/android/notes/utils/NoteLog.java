package com.android.notes.utils;

import vivo.util.VLog;

/**
 * The app's log calls under this name: the same as {@link Logger} (same tag prefix and debug
 * switch), plus the names only these callers use.
 */
public class NoteLog extends Logger {

    public static void error(String tag, String message, Throwable t) {
        VLog.e("BBKNotes-" + tag, message, t);
    }

    public static void eWithTrace(String tag, String message, Throwable t) {
        VLog.e("BBKNotes-" + tag, message, t);
    }

    public static void print(String tag, String message) {
        VLog.d("BBKNotes-" + tag, message);
    }

    public static void trace(String tag, String message) {
        VLog.d("BBKNotes-" + tag, message);
    }

    public static void always(String tag, String message) {
        VLog.i("BBKNotes-" + tag, message);
    }

    /**
     * Note content is private: it is written only when debug logging is on.
     */
    public static void logContent(String tag, String message) {
        if (isDebugEnabled()) {
            VLog.d("BBKNotes-" + tag, message);
        }
    }
}

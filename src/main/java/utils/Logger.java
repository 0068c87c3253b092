package utils;

import vivo.util.VLog;

/**
 * The app's log calls under the name the writer panel and tips pages import: the same as
 * {@link com.android.notes.utils.NoteLog} (same tag prefix and debug switch), plus a warning with
 * its exception.
 */
public class Logger extends com.android.notes.utils.NoteLog {

    public static void warn(String tag, String message, Throwable t) {
        VLog.w("BBKNotes-" + tag, message, t);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }
}

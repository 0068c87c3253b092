package util;

/**
 * The responsive library's log, written to the app's log; see {@link com.android.notes.utils.Logger}.
 */
public class LogUtils extends com.android.notes.utils.Logger {

    public static void errorWithThrowable(String tag, String message, Throwable t) {
        errorWithTrace(tag, message, t);
    }
}

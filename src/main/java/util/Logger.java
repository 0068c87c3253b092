package util;

/**
 * The app's log under this package's name; see {@link com.android.notes.utils.Logger}.
 */
public class Logger extends com.android.notes.utils.Logger {

    public static void log(String tag, String message) {
        debug(tag, message);
    }
}

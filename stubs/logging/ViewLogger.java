package logging;

import android.util.Log;

/**
 * Stand-in for the launcher widget library's view logger: a debug line with one number.
 */
public final class ViewLogger {
    private ViewLogger() {
    }

    public static void logInt(String message, int value, String tag) {
        Log.d(tag, message + value);
    }
}

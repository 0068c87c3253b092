/*
 * Every method prefixes the tag with HandOff_ and passes the message through format(). log and
 * info both write at info level, verbose and logDetail both write at verbose level, and error adds
 * the throwable.
 */
package logging;

import android.util.Log;

/**
 * Log of the hand-off SDK. Messages are format strings with their arguments.
 */
public final class LogHelper {
    private static final String PREFIX = "HandOff_";

    private LogHelper() {
    }

    private static String format(String format, Object... args) {
        // With no arguments the format is returned as is, so a message with a literal % is not
        // parsed.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }

    public static void log(String tag, String format, Object... args) {
        Log.i(PREFIX + tag, format(format, args));
    }

    public static void info(String tag, String format, Object... args) {
        Log.i(PREFIX + tag, format(format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(PREFIX + tag, format(format, args));
    }

    public static void verbose(String tag, String format, Object... args) {
        Log.v(PREFIX + tag, format(format, args));
    }

    public static void logDetail(String tag, String format, Object... args) {
        Log.v(PREFIX + tag, format(format, args));
    }

    public static void error(String tag, Throwable t, String format, Object... args) {
        Log.e(PREFIX + tag, format(format, args), t);
    }
}

package util;

/**
 * Shortens user text for the log: its first characters and its length, never all of it.
 */
public final class LogFormat {
    private static final int SHOWN = 8;

    private LogFormat() {
    }

    public static String format(String text) {
        if (text == null) {
            return "null";
        }
        if (text.length() <= SHOWN) {
            return text;
        }
        return text.substring(0, SHOWN) + "...(" + text.length() + ")";
    }
}

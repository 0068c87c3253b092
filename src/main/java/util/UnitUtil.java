package util;

import utils.Logger;

/**
 * Logs a labelled value of the writing panel: the label, then the value.
 */
public final class UnitUtil {
    private UnitUtil() {
    }

    public static void logInt(String label, int value, String tag) {
        Logger.info(tag, label + value);
    }

    public static void logValue(String label, Object value, String tag) {
        Logger.info(tag, label + value);
    }
}

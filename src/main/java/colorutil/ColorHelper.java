package colorutil;

import android.graphics.Color;

/**
 * Converts colours to and from the "#AARRGGBB" strings the style configs store.
 */
public final class ColorHelper {
    private ColorHelper() {
    }

    /** For example 0xFFFF0000 gives "#FFFF0000". */
    public static String colorToString(int color) {
        return String.format("#%08X", color);
    }

    /** Reads "#RRGGBB", "#AARRGGBB" or a colour name, as {@link Color#parseColor} does. */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}

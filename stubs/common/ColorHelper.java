package common;

import android.graphics.Color;

/**
 * Stand-in for the widget SDK's colour helper: whether a colour reads as dark.
 */
public final class ColorHelper {
    private ColorHelper() {
    }

    /** True when the colour's perceived brightness (0-255) is below the threshold percentage of full. */
    public static boolean isDarkColor(int color, int thresholdPercent) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 255 * thresholdPercent / 100.0;
    }
}

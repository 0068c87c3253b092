package color;

/**
 * Stand-in for the launcher widget library's colour helper: a colour with its alpha replaced.
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour's RGB under the given alpha, written as a decimal 0-255 ("33" gives 0x21). */
    public static int applyAlpha(int color, String alpha) {
        int a = Math.max(0, Math.min(255, Integer.parseInt(alpha.trim())));
        return (a << 24) | (color & 0x00FFFFFF);
    }
}

package color;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Colors as the note's tagged text writes them: "#RRGGBB", "#AARRGGBB" or "rgba(r,g,b,a)" with
 * the alpha from 0 to 1, and back.
 */
public class ColorHelper {

    /** The color a string names, or the default when it names none. */
    public static int parseColor(String colorString, int defaultColor) {
        Integer color = parse(colorString);
        return color != null ? color : defaultColor;
    }

    /** The color a string names; black when it names none. */
    public static int parseColor(String colorString) {
        return parseColor(colorString, Color.BLACK);
    }

    public static int getColorOrDefault(String colorString, int defaultColor) {
        return parseColor(colorString, defaultColor);
    }

    private static Integer parse(String colorString) {
        if (TextUtils.isEmpty(colorString)) {
            return null;
        }
        String value = colorString.trim();
        try {
            if (value.toLowerCase(Locale.ROOT).startsWith("rgb")) {
                int open = value.indexOf('(');
                int close = value.indexOf(')');
                if (open < 0 || close < open) {
                    return null;
                }
                String[] parts = value.substring(open + 1, close).split(",");
                if (parts.length < 3) {
                    return null;
                }
                int r = Integer.parseInt(parts[0].trim());
                int g = Integer.parseInt(parts[1].trim());
                int b = Integer.parseInt(parts[2].trim());
                int a = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(clamp(a), clamp(r), clamp(g), clamp(b));
            }
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /** "#RRGGBB" for an opaque color, else "#AARRGGBB". */
    public static String toHexColor(int color) {
        if (Color.alpha(color) == 0xFF) {
            return String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
        }
        return String.format(Locale.ROOT, "#%08X", color);
    }

    public static String toColorString(int color) {
        return toHexColor(color);
    }

    public static String colorToString(int color) {
        return toHexColor(color);
    }

    public static String getColorName(int color) {
        return toHexColor(color);
    }

    /** "#RRGGBB" for an opaque color, else "rgba(r,g,b,a)" with the alpha from 0 to 1. */
    public static String toHtmlColor(int color) {
        if (Color.alpha(color) == 0xFF) {
            return toHexColor(color);
        }
        return String.format(Locale.ROOT, "rgba(%d,%d,%d,%.2f)", Color.red(color), Color.green(color),
                Color.blue(color), Color.alpha(color) / 255f);
    }
}

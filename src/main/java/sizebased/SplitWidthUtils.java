package sizebased;

import android.content.Context;

/**
 * Width classes of a window for the size-based side layout, by its width in dp: type 1 under
 * 600dp, 2 under 840dp, 4 under 1200dp, 8 wider. The size level is the same class.
 */
public class SplitWidthUtils {

    private static float sDensity = 1f;

    public static void init(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }

    /** @param widthPx a window width in pixels */
    public static int getWidthType(int widthPx) {
        return getSizeLevel(Math.round(widthPx / sDensity));
    }

    public static float dpToPx(float dp) {
        return dp * sDensity;
    }

    /** @param widthDp a window width in dp */
    public static int getSizeLevel(int widthDp) {
        if (widthDp < 600) {
            return 1;
        } else if (widthDp < 840) {
            return 2;
        } else if (widthDp < 1200) {
            return 4;
        }
        return 8;
    }
}

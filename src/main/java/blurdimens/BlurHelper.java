package blurdimens;

import android.content.Context;

/**
 * Default blur paddings of a coordinator layout: how far past its top and bottom bars the
 * content is blurred (4dp each).
 */
public final class BlurHelper {
    private BlurHelper() {
    }

    public static int getDefaultBlurPaddingTop(Context context) {
        return Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    public static int getDefaultBlurPaddingBottom(Context context) {
        return Math.round(4 * context.getResources().getDisplayMetrics().density);
    }
}

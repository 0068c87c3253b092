package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The window height of a page and the display scale the user chose (the current density over the
 * device's own: below 1 when the display is set smaller).
 */
public class DisplayMetricsUtils {

    public static int getWindowHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
    }

    public static float getDisplayScale() {
        Context context = ApplicationUtils.getApplication();
        if (context == null) {
            return 1f;
        }
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        int stableDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        return stableDpi > 0 ? (float) densityDpi / stableDpi : 1f;
    }
}

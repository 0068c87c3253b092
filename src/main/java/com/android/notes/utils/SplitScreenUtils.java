package com.android.notes.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * A page shown beside another one: the share of the screen's width it takes, and whether the
 * navigation bar shows below it.
 */
public class SplitScreenUtils {

    public static boolean isNavigationBarShown(Activity activity) {
        return NavigationBarUtils.isNavigationBarVisible(activity);
    }

    /** The window's width over the screen's (1 for a full-screen page). */
    public static float getSplitProportion(Activity activity) {
        if (activity == null) {
            return 1f;
        }
        int windowWidth = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        int screenWidth = activity.getWindowManager().getMaximumWindowMetrics().getBounds().width();
        return screenWidth > 0 ? Math.min(1f, (float) windowWidth / screenWidth) : 1f;
    }
}

package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Window sizes and scales. The display scale is the current density against the device's stable
 * density (above 1 when the user enlarged the display size); a phone's window is never split, so
 * the split and width ratios are 1.
 */
public class DisplayUtils2 {

    private static Context app() {
        return ApplicationUtils.getApplication();
    }

    public static float getScale() {
        DisplayMetrics metrics = app().getResources().getDisplayMetrics();
        return (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEVICE_STABLE;
    }

    public static float getDisplayScale() {
        return getScale();
    }

    public static float getFontScale() {
        return app().getResources().getConfiguration().fontScale;
    }

    public static float getSplitRatio() {
        return 1.0f;
    }

    public static float getWidthRatio(Activity activity) {
        return 1.0f;
    }

    public static int getWindowWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen's long side over its short side.
     */
    public static float getScreenProportion() {
        DisplayMetrics metrics = app().getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide == 0 ? 1.0f : (float) Math.max(metrics.widthPixels, metrics.heightPixels) / shortSide;
    }
}

package com.android.notes.paintingkit.utils;

import android.content.Context;

/** The screen's size in pixels as the current configuration reports it. */
public final class ScreenMetricsUtils {
    private ScreenMetricsUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

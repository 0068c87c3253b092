package com.android.notes.utils;

import android.content.Context;

/**
 * Resource values read from the application, for code without a context at hand.
 */
public class StringResUtils {

    private static Context app() {
        return ApplicationUtils.getApplication();
    }

    public static String getString(int resId) {
        return app().getString(resId);
    }

    public static int getColor(int resId) {
        return app().getColor(resId);
    }

    /** The dimension in whole pixels. */
    public static int getDimension(int resId) {
        return app().getResources().getDimensionPixelSize(resId);
    }
}

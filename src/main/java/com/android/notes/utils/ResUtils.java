package com.android.notes.utils;

/**
 * Resource lookups (themed colours, strings and sizes) under this name; see {@link ResourceUtils}.
 */
public class ResUtils extends ResourceUtils {

    public static int getColor(int colorRes) {
        return getColorRes(colorRes);
    }

    public static String getString(int stringRes) {
        return getStringRes(stringRes);
    }

    public static int getDimen(int dimenRes) {
        return getDimenPixelSize(dimenRes);
    }

    public static int getDimensionPixelSize(int dimenRes) {
        return getDimenPixelSize(dimenRes);
    }
}

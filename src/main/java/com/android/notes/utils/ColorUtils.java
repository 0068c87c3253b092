package com.android.notes.utils;

import androidx.core.content.ContextCompat;

/**
 * Colours by resource id and the bar background of a theme (0 day, 1 night).
 */
public class ColorUtils {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(ApplicationUtils.getApplication(), colorRes);
    }

    public static int getBackgroundColor(int themeIndex) {
        return theme.ThemeColorManager.getInstance().getBackgroundColor(ApplicationUtils.getApplication(), themeIndex == 1);
    }
}

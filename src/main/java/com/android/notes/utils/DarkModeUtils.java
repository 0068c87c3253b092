package com.android.notes.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Night mode as a configuration says it.
 */
public class DarkModeUtils {

    public static boolean isDarkMode(Context context) {
        return context != null && isDarkModeFromConfig(context.getResources().getConfiguration());
    }

    /** Whether the configuration says day or night at all. */
    public static boolean hasNightModeInfo(Configuration config) {
        return config != null && (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_UNDEFINED;
    }

    public static boolean isDarkModeFromConfig(Configuration config) {
        return config != null && (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}

package com.android.notes.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Tells views whether a configuration change switched between day and night (or changed the
 * theme). The last configuration seen is kept app-wide; every view that receives the same new
 * configuration gets the same answer.
 */
public class ConfigChangeUtils {
    /** The vendor theme bit of a configuration diff. */
    private static final int CONFIG_THEME = 0x80000000;

    private static Configuration current;
    private static Configuration previous;

    /** Records the context's configuration as the current one, if none is known yet. */
    public static synchronized void init(Context context) {
        if (current == null && context != null) {
            current = new Configuration(context.getResources().getConfiguration());
        }
    }

    /**
     * Moves to newConfig if it differs from the current configuration, and returns the diff
     * between the configuration before and this one.
     */
    private static synchronized int diff(Configuration newConfig) {
        if (newConfig == null) {
            return 0;
        }
        if (current == null) {
            init(ApplicationUtils.getApplication());
        }
        if (current == null || !current.equals(newConfig)) {
            previous = current;
            current = new Configuration(newConfig);
        }
        return previous == null ? 0 : previous.diff(current);
    }

    public static boolean isUiModeChanged(Configuration newConfig) {
        return (diff(newConfig) & ActivityInfo.CONFIG_UI_MODE) != 0;
    }

    public static boolean isThemeChanged(Configuration newConfig) {
        return (diff(newConfig) & (ActivityInfo.CONFIG_UI_MODE | CONFIG_THEME)) != 0;
    }

    public static boolean isNightConfiguration(Configuration configuration) {
        return configuration != null
                && (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNightMode(Context context) {
        Context c = context != null ? context : ApplicationUtils.getApplication();
        return isNightConfiguration(c.getResources().getConfiguration());
    }
}

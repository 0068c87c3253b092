package com.android.notes.utils;

import android.content.Context;
import android.content.res.Configuration;

import theme.ThemeColorManager;

/**
 * The app's theme colour for a context ({@link ThemeColorManager}) and a value that names the
 * current theme, so a screen can tell that it changed (0 by day, 1 by night).
 */
public class ThemeUtils {

    public static int getThemeColor(Context context) {
        return ThemeColorManager.getInstance().getAccentColor(context);
    }

    public static int getThemeValue(Context context) {
        Context c = context != null ? context : ApplicationUtils.getApplication();
        if (c == null) {
            return 0;
        }
        return (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES ? 1 : 0;
    }
}

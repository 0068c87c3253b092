package com.torviria.core.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the widget SDK's global-theme helper. A global theme counts as applied when the
 * system's theme setting names one; its resources are then looked up by name, else the
 * widget's own resource is used.
 */
public class VGlobalThemeUtils {

    public static boolean isApplyGlobalTheme(Context context) {
        if (context == null) {
            return false;
        }
        String theme = Settings.System.getString(context.getContentResolver(), "theme_global_id");
        return theme != null && !theme.isEmpty();
    }

    public static int getGlobalIdentifier(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getGlobalIdentifier(Context context, int defaultResId, boolean apply, String name) {
        return getGlobalIdentifier(context, defaultResId, apply, name, "color", "vivo");
    }

    public static int getGlobalIdentifier(Context context, int defaultResId, boolean apply, String name,
            String type, String packageName) {
        if (apply && isApplyGlobalTheme(context)) {
            int id = getGlobalIdentifier(context, name, type, packageName);
            if (id != 0) {
                return id;
            }
        }
        return defaultResId;
    }
}

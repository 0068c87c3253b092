package com.torviria.core.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;

/** Stand-in for the widget SDK's navigation-bar helper: reads the navigation mode and the window insets. */
public class VNavigationBarUtils {

    /** The platform's navigation mode: 0 three buttons, 1 two buttons, 2 gestures. */
    public static int getGestureMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0);
    }

    public static boolean isNavigationBarShow(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.isVisible(WindowInsets.Type.navigationBars())
                && insets.getInsets(WindowInsets.Type.navigationBars()).bottom > 0;
    }
}

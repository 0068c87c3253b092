package com.android.notes.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

/**
 * The window setup of full-screen pages: the soft keyboard stays hidden until a field asks for it
 * and resizes the content, the content lays out behind transparent system bars, and the bars'
 * colours.
 */
public class InputMethodUtils {

    /** The keyboard is hidden on entry and resizes the page when it opens. */
    public static void init(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** The page lays out behind transparent status and navigation bars. */
    public static void c(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setDecorFitsSystemWindows(false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    public static void setBarColor(Activity activity, int color) {
        StatusBarUtils.setStatusBarColor(activity, color);
        StatusBarUtils.setNavigationBarColor(activity, color);
    }

    public static void hideSoftInput(Activity activity) {
        SoftInputUtils.hideSoftInput(activity);
    }
}

package com.android.notes.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * The system navigation bar over a page: whether it shows, and a page that draws behind it.
 */
public class NavigationBarUtils {

    /**
     * With immersive set, the page lays out behind a transparent navigation bar; with padBottom the
     * view keeps the bar's height free at its bottom.
     */
    public static void adaptNavigationBar(Activity activity, View view, boolean immersive, boolean padBottom) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        if (immersive) {
            window.setDecorFitsSystemWindows(false);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if (view == null || !padBottom) {
            return;
        }
        final int baseBottom = view.getPaddingBottom();
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            int bottom = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), baseBottom + bottom);
            return insets;
        });
        view.requestApplyInsets();
    }

    public static boolean isNavigationBarVisible(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.isVisible(WindowInsets.Type.navigationBars())
                && insets.getInsets(WindowInsets.Type.navigationBars()).bottom > 0;
    }
}

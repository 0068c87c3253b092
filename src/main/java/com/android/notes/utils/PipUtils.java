package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * The window mode of a page: picture-in-picture, split screen, freeform or floating, whether the
 * status bar is hidden, and its dark style.
 */
public class PipUtils {

    public static boolean isPicInPic(Activity activity) {
        return activity != null && activity.isInPictureInPictureMode();
    }

    public static boolean isInPipMode(Context context) {
        return context instanceof Activity && ((Activity) context).isInPictureInPictureMode();
    }

    public static boolean isFloating(Activity activity) {
        return ScreenUtils.isFloatingWindow(activity);
    }

    public static boolean isFreeform(Activity activity) {
        return ScreenUtils.isFreeform(activity);
    }

    public static boolean isSplitScreen(Activity activity) {
        return ScreenUtils.isSplitScreen(activity);
    }

    /** The page is drawn dark (night mode); without a page the application's mode decides. */
    public static boolean isDarkStyle(Activity activity) {
        return ScreenUtils.isNightMode(activity);
    }

    /** Whether the page shows without a status bar (full screen or picture-in-picture). */
    public static boolean isHideStatusBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        if (activity.isInPictureInPictureMode()
                || (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return true;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && !insets.isVisible(WindowInsets.Type.statusBars());
    }
}

package com.android.notes.utils;

import android.app.Activity;
import android.app.WindowConfiguration;

/**
 * The window an activity runs in: multi-window, split screen, freeform, a small (compact) window,
 * and the kind of navigation bar below it.
 */
public class WindowStateUtils {
    /** Navigation by gestures: only the thin handle shows at the bottom. */
    public static final int NAVIGATION_GESTURE = 8;
    public static final int NAVIGATION_BUTTONS = 0;

    /** The navigation bar state of one activity's window. */
    public static class WindowState {
        private final int navigationBarType;

        WindowState(int navigationBarType) {
            this.navigationBarType = navigationBarType;
        }

        /** {@link #NAVIGATION_GESTURE} or {@link #NAVIGATION_BUTTONS}. */
        public int getNavigationBarType() {
            return navigationBarType;
        }
    }

    public static WindowState get(Activity activity) {
        int mode = StatusBarUtils.getNavigationMode(activity, 0);
        return new WindowState(mode == 2 ? NAVIGATION_GESTURE : NAVIGATION_BUTTONS);
    }

    public static boolean isInMultiWindow(Activity activity) {
        return activity != null && activity.isInMultiWindowMode();
    }

    public static boolean isSplitScreen(Activity activity) {
        return isInMultiWindow(activity) && !isFreeform(activity);
    }

    /** The lower (or right) window of a split: a phone's split is not told apart, so never. */
    public static boolean isSecondaryWindow(Activity activity) {
        return false;
    }

    public static boolean isFreeform(Activity activity) {
        return activity != null && activity.getResources().getConfiguration().windowConfiguration
                .getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }

    public static boolean isSmallWindow(Activity activity) {
        return activity != null && ScreenUtils.isCompactWindow(activity);
    }
}

package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;

import com.vivo.responsivecore.DeviceInfo2;
import com.vivo.responsivecore.ResponsiveInfo;
import com.vivo.responsivecore.ResponsiveManager;
import com.vivo.responsivecore.ResponsiveState;

/**
 * The responsive layout of a screen: its responsive state (one bit per window width class, see
 * {@link DeviceInfo2}) and the window modes that decide between the phone and the wide layouts.
 */
public class ResponsiveUtils {

    /** The responsive layout state of a window. */
    public static class State {
        private final int layoutState;

        State(int layoutState) {
            this.layoutState = layoutState;
        }

        public int getLayoutState() {
            return layoutState;
        }
    }

    private static int responsiveState(Context context) {
        Context c = context != null ? context : ApplicationUtils.getApplication();
        return ResponsiveManager.getInstance().getDeviceInfo(c).getResponsiveState();
    }

    public static int getDeviceState(Context context) {
        return responsiveState(context);
    }

    public static ResponsiveState getResponsiveState(Activity activity) {
        return new ResponsiveState(responsiveState(activity));
    }

    /** The layout mode of the activity's window; null without an activity. */
    public static ResponsiveInfo getResponsiveInfo(Activity activity) {
        if (activity == null) {
            return null;
        }
        return new ResponsiveInfo(responsiveState(activity));
    }

    public static State getState(Activity activity) {
        return new State(responsiveState(activity));
    }

    /** A device whose layout follows its window size (a tablet or a foldable). */
    public static boolean isResponsiveDevice(Activity activity) {
        return DeviceUtils3.isPad() || DeviceUtils3.isFoldable();
    }

    public static boolean isLargeDevice(Activity activity) {
        return ScreenUtils.isLargeScreen(activity);
    }

    public static boolean isSmallScreen(Activity activity) {
        return ScreenUtils.isSmallScreen(activity);
    }

    public static boolean isWideLayout(Activity activity) {
        return ScreenUtils.isWideScreen(activity);
    }

    /** The editor's screenshot button belongs to the wide layout. */
    public static boolean isScreenShotSupported(Activity activity) {
        return isWideLayout(activity);
    }

    /** A wide window that shows the editor alone closes it with an exit icon instead of back. */
    public static boolean shouldShowExitIcon(Activity activity) {
        return isWideLayout(activity) && !isInMultiWindow(activity);
    }

    public static boolean isSmallWindowMode(Activity activity) {
        return ScreenUtils.isSmallWindow(activity);
    }

    public static boolean isSinglePane(Activity activity) {
        return !ScreenUtils.isSplitLayout(activity);
    }

    public static boolean isSplitMode(Activity activity) {
        return ScreenUtils.isSplitLayout(activity);
    }

    public static boolean isMultiWindow(Activity activity) {
        return ScreenUtils.isInMultiWindowMode(activity);
    }

    public static boolean isInMultiWindow(Activity activity) {
        return ScreenUtils.isInMultiWindowMode(activity);
    }

    public static boolean isInMultiWindowMode(Context context) {
        return ScreenUtils.isInMultiWindowMode(context);
    }

    public static boolean isFreeform(Activity activity) {
        return ScreenUtils.isFreeform(activity);
    }
}

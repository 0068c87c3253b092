package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

/**
 * Screen and window state of an activity. An ordinary phone has no split layout, fold posture or
 * vendor freeform mode; multi-window, orientation, night mode and size come from the framework.
 */
public class ScreenUtils {
    private static final float LARGE_SCREEN_DP = 600f;

    private static Configuration config(Context context) {
        Context c = context != null ? context : ApplicationUtils.getApplication();
        return c.getResources().getConfiguration();
    }

    public static ScreenInfo from(Context context) {
        return new ScreenInfo(context);
    }

    public static ScreenInfo getScreenInfo(Context context) {
        return new ScreenInfo(context);
    }

    public static void refreshScreenMetrics(Context context) {
        // Metrics are read from the context on every call; nothing is cached.
    }

    public static int dp2px(float dp) {
        return DensityUtils.dp2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return new ScreenInfo(context).getScreenWidth();
    }

    public static boolean isLargeScreen(Context context) {
        return config(context).smallestScreenWidthDp >= LARGE_SCREEN_DP;
    }

    public static boolean isWideScreen(Context context) {
        return config(context).screenWidthDp >= LARGE_SCREEN_DP;
    }

    public static boolean isLargeWindow(Context context) {
        return config(context).screenWidthDp >= LARGE_SCREEN_DP;
    }

    public static boolean isCompactWindow(Context context) {
        return config(context).screenWidthDp < LARGE_SCREEN_DP;
    }

    public static boolean isSmallScreen(Context context) {
        return !isLargeScreen(context);
    }

    /** The window information of the activity (a() is its responsive state). */
    public static com.vivo.responsivecore.a_2 getDeviceInfo(Activity activity) {
        return new com.vivo.responsivecore.a_2(activity);
    }

    public static boolean isPhoneScreen(Context context) {
        return !isLargeScreen(context);
    }

    public static boolean isPad(Context context) {
        return false;
    }

    public static boolean isLandscape(Context context) {
        return config(context).orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return config(context).orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isNightMode(Context context) {
        return (config(context).uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isLayoutMirrored(Context context) {
        return config(context).getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The vendor's enlarged "aging" display mode does not exist on an ordinary phone.
     */
    public static boolean isAgingMode(Context context) {
        return false;
    }

    private static boolean multiWindow(Context context) {
        return context instanceof Activity && ((Activity) context).isInMultiWindowMode();
    }

    public static boolean isInMultiWindowMode(Context context) {
        return multiWindow(context);
    }

    public static boolean isMultiWindow(Context context) {
        return multiWindow(context);
    }

    public static boolean isInMultiWindow(Context context) {
        return multiWindow(context);
    }

    public static boolean isSplitScreen(Context context) {
        return multiWindow(context);
    }

    public static boolean isInSplitScreen(Context context) {
        return multiWindow(context);
    }

    /**
     * A small (floating or split) window: the activity is in multi-window mode on a phone-sized
     * configuration.
     */
    public static boolean isSmallWindow(Context context) {
        return multiWindow(context) && isCompactWindow(context);
    }

    /** The split (list beside content) layout is a large-screen feature. */
    public static boolean isSplitLayout(Context context) {
        return false;
    }

    public static void adjustLandLayout(Activity activity) {
        // Only the large-screen landscape layout is adjusted; phones keep the inflated layout.
    }

    public static boolean isFreeform(Context context) {
        return false;
    }

    public static boolean isFreeformWindow(Context context) {
        return false;
    }

    public static boolean isInFreeformWindow(Context context) {
        return false;
    }

    public static boolean isFloatingWindow(Context context) {
        return false;
    }

    public static boolean isFolded(Context context) {
        return false;
    }

    public static boolean isFoldSmallScreen(Context context) {
        return false;
    }

    public static boolean isSpecialScreen(Context context) {
        return false;
    }

    /**
     * Gesture navigation is on when the system navigation mode is 2 (gestural).
     */
    public static boolean isGestureNavigation() {
        Context context = ApplicationUtils.getApplication();
        return context != null
                && Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }
}

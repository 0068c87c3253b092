/*
 * Reads system bar sizes from the platform's own dimension resources and the navigation mode from
 * secure settings, and styles an activity's status bar. Most public styling methods differ only in
 * name and funnel into layoutBehindStatusBar. That method makes the status bar transparent, lets
 * the window draw under it, sets the icon shade and, when asked, pads a view by the status bar
 * inset through an insets listener. Icon shade goes through setLightIcons alone, which touches
 * only the light-status-bar appearance flag. No state is kept between calls, and every size is
 * looked up anew.
 */
package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Status and navigation bar helpers: bar sizes from the system resources, bar colours, icon
 * appearance, and padding a view by the status bar inset.
 */
public class StatusBarUtils {

    /**
     * Application resources when the application is known, else the system's; only its display
     * metrics are used, to turn the action bar size into pixels.
     */
    private static Resources res() {
        Context context = ApplicationUtils.getApplication();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /**
     * Looks the name up among the platform's own dimensions; getIdentifier gives 0 when no such
     * resource exists, and the height is then 0 rather than an exception.
     */
    private static int systemDimen(String name) {
        int id = Resources.getSystem().getIdentifier(name, "dimen", "android");
        return id > 0 ? Resources.getSystem().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return systemDimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return systemDimen("navigation_bar_height");
    }

    public static int getNavigationBarHeightNoGesture(Context context) {
        // Gesture navigation (mode 2) shows no button bar, so the height is 0; modes 0 and 1 give
        // the full navigation bar height.
        return getNavigationMode(context, 0) == 2 ? 0 : getNavigationBarHeight();
    }

    /**
     * The system navigation mode: 0 three buttons, 1 two buttons, 2 gestures.
     */
    public static int getNavigationMode(Context context, int navigationBarHeight) {
        // Falls back to the application context; with neither context, or when the setting is
        // absent, mode 0 (three buttons) is reported.
        Context c = context != null ? context : ApplicationUtils.getApplication();
        return c == null ? 0 : Settings.Secure.getInt(c.getContentResolver(), "navigation_mode", 0);
    }

    public static int getActionBarHeight() {
        Context context = ApplicationUtils.getApplication();
        TypedValue value = new TypedValue();
        // Resolves the theme's action bar size with references followed; the result is a complex
        // dimension value, converted to whole pixels with the display metrics. Without an
        // application or the attribute, the height is 0.
        if (context != null && context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, res().getDisplayMetrics());
        }
        return 0;
    }

    public static void setOnApplyWindowInsetsListener(Activity activity, View view, OnApplyWindowInsetsListener listener) {
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, listener);
            // Asks for a fresh inset dispatch so the listener runs now instead of waiting for the
            // next inset change.
            ViewCompat.requestApplyInsets(view);
        }
    }

    public static void setWindowInsetsListener(Activity activity, View view, OnApplyWindowInsetsListener listener) {
        setOnApplyWindowInsetsListener(activity, view, listener);
    }

    private static void setLightIcons(Activity activity, boolean darkIcons) {
        if (activity == null) {
            return;
        }
        // The mask limits the change to the light-status-bar flag and leaves other appearance
        // flags as they are: setting the flag gives dark icons, and clearing it (0) gives white
        // icons.
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        if (controller != null) {
            controller.setSystemBarsAppearance(darkIcons ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
    }

    /**
     * Draws the activity behind a transparent status bar with the given icon colour; with fitTop the
     * view is padded by the status bar inset so its content stays below the bar.
     */
    private static void layoutBehindStatusBar(Activity activity, View view, boolean darkIcons, boolean fitTop) {
        if (activity != null) {
            // Lets the content draw under the bar; with fitTop the padding below keeps it clear of
            // the bar.
            setStatusBarTransparent(activity.getWindow());
            setLightIcons(activity, darkIcons);
        }
        if (fitTop && view != null) {
            // The padding is captured once, outside the listener, so each inset dispatch adds the
            // inset to the original value instead of to the last result. With 16 px padding and a
            // 24 px inset the top stays 40 px on every pass, not 64 px on the second.
            final int top = view.getPaddingTop();
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(v.getPaddingLeft(), top + bars.top, v.getPaddingRight(), v.getPaddingBottom());
                // Returned unconsumed, so child views still receive the insets.
                return insets;
            });
            // Triggers the listener at once rather than waiting for the next inset change.
            ViewCompat.requestApplyInsets(view);
        }
    }

    public static void adaptStatusBar(Activity activity, View view) {
        // Dark icons by day, white icons at night, and always padded by the inset.
        layoutBehindStatusBar(activity, view, !isNight(activity), true);
    }

    public static void adaptStatusBar(Activity activity, View view, boolean darkIcons, boolean fitTop) {
        layoutBehindStatusBar(activity, view, darkIcons, fitTop);
    }

    public static void setupStatusBar(Activity activity, View view, boolean darkIcons, boolean fitTop) {
        layoutBehindStatusBar(activity, view, darkIcons, fitTop);
    }

    public static void applyPadding(Activity activity, View view, boolean darkIcons, boolean fitTop) {
        layoutBehindStatusBar(activity, view, darkIcons, fitTop);
    }

    public static void applyImmersive(Activity activity, View view, boolean darkIcons, boolean fitTop) {
        layoutBehindStatusBar(activity, view, darkIcons, fitTop);
    }

    public static void adaptSystemBar(Activity activity, View view, boolean darkIcons, boolean fitTop) {
        layoutBehindStatusBar(activity, view, darkIcons, fitTop);
    }

    public static void setStatusBarStyle(Activity activity, View view, boolean darkIcons, boolean fitTop) {
        layoutBehindStatusBar(activity, view, darkIcons, fitTop);
    }

    private static boolean isNight(Context context) {
        Context c = context != null ? context : ApplicationUtils.getApplication();
        return c != null && (c.getResources().getConfiguration().uiMode
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    public static void initStatusBar(Activity activity) {
        // No view, so no padding; only the window and the icon shade change.
        layoutBehindStatusBar(activity, null, !isNight(activity), false);
    }

    public static void fitStatusBarView(View view) {
        // With no activity the window and icons are left untouched and darkIcons has no effect;
        // only the padding is applied.
        layoutBehindStatusBar(null, view, false, true);
    }

    public static void applyStatusBarPadding(View view) {
        layoutBehindStatusBar(null, view, false, true);
    }

    public static void setStatusBarWhiteIcons(Activity activity) {
        setLightIcons(activity, false);
    }

    public static void setStatusBarDarkIcons(Activity activity) {
        setLightIcons(activity, true);
    }

    /** A dark status bar carries white icons. */
    public static void setDarkStatusBar(Activity activity) {
        setLightIcons(activity, false);
    }

    /** A light status bar carries dark icons. */
    public static void setLightStatusBar(Activity activity) {
        setLightIcons(activity, true);
    }

    public static void applyNightStyle(Activity activity) {
        setLightIcons(activity, false);
    }

    public static void applyDayStyle(Activity activity) {
        setLightIcons(activity, true);
    }

    public static void resetStatusBar(Activity activity) {
        // Restores the day-night default: dark icons by day, white icons at night.
        setLightIcons(activity, !isNight(activity));
    }

    public static void setTransparentStatusBar(Activity activity) {
        if (activity != null) {
            setStatusBarTransparent(activity.getWindow());
        }
    }

    public static void setStatusBarTransparent(Window window) {
        if (window != null) {
            // The window no longer fits its content inside the system bars, so the content starts
            // at the screen top, under the status bar.
            window.setDecorFitsSystemWindows(false);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        if (activity != null) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    public static void setSystemBarColor(Activity activity, int color, boolean darkIcons) {
        if (activity != null) {
            activity.getWindow().setStatusBarColor(color);
            activity.getWindow().setNavigationBarColor(color);
            // Both bars get the same colour, but the icon shade is set for the status bar only.
            setLightIcons(activity, darkIcons);
        }
    }

    /**
     * Bar sizes are read from the system on every call; there is nothing to refresh.
     */
    public static void refresh() {
    }

    /**
     * Does nothing, like refresh.
     */
    public static void updateStatusBar() {
    }
}

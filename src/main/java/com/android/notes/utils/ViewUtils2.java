package com.android.notes.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

/**
 * View styling helpers. The vendor framework lets a view opt out of the system's forced night
 * colouring and adds display-style levels and touch effects; plain Android has none of these, so
 * those calls leave the view as it is. Night mode follows the configuration.
 */
public class ViewUtils2 {

    private static boolean night(Context context) {
        Context c = context != null ? context : ApplicationUtils.getApplication();
        return c != null && (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNightMode() {
        return night(null);
    }

    public static boolean isNightMode(Context context) {
        return night(context);
    }

    public static boolean isNightModeEnabled() {
        return night(null);
    }

    public static boolean isLightTheme() {
        return !night(null);
    }

    /** 0 for the day theme, 1 for the night theme. */
    public static int getThemeIndex(Context context) {
        return night(context) ? 1 : 0;
    }

    /**
     * Whether the undo/redo buttons skip their highlight: they do by night.
     */
    public static boolean getHistoryStyle() {
        return night(null);
    }

    /** Backgrounds are drawn translucent; the vendor opaque style is not present. */
    public static boolean isOpaqueBackground() {
        return false;
    }

    public static boolean isAccessibilityMode(Context context) {
        AccessibilityManager am = context == null ? null
                : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** 1 enables the view, anything else disables it. */
    public static void setEnabledState(View view, int state) {
        if (view != null) {
            view.setEnabled(state == 1);
        }
    }

    public static void applyTextStyle(View view) {
    }

    public static void applyTextStyle(View view, int mode) {
    }

    public static void refreshTheme() {
    }

    public static void applyViewStyle(View view) {
    }

    public static void applyViewStyle(View view, int mode) {
    }

    public static void adaptIcon(View view) {
    }

    public static void setNotRecyclable(View view) {
    }

    public static void setupTouchEffect(View view) {
    }

    public static void adaptView(View view) {
    }

    public static void setDisplayMode(View view, int mode) {
    }

    public static void applyViewMode(View view, int mode) {
    }

    public static void setViewMode(View view, int mode) {
    }

    public static void setViewFlag(View view, int mode) {
    }

    public static void setViewStyle(View view, int mode) {
    }

    public static void adaptPenView(View view, int mode) {
    }

    public static void setNightMode(View view, int mode) {
    }

    public static void applyStyle(View view, int mode) {
    }
}

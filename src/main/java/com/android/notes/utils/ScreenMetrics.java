package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen widths and the layout breakpoint that the editor's panels size themselves by. The widths
 * (px) are read from the application's display when the class loads and again each time a grid
 * reports a new breakpoint; the panels are designed for a 360dp wide screen.
 */
public class ScreenMetrics {
    private static final float DESIGN_WIDTH_DP = 360f;

    /** Breakpoint levels: 1 under 600dp, 2 under 840dp, 3 under 1200dp, 4 wider. */
    public static final int largeScreenLevel = 3;

    public static int screenWidth;
    public static int windowWidth;
    public static int currentWidth;
    public static int fullWidth;
    public static int designWidth;
    public static int minWidth;
    public static int screenLevel;

    private static int sBreakPoint;
    private static int sGridMargin;
    private static int sGridGutter;

    static {
        refresh();
    }

    private static void refresh() {
        Context context = ApplicationUtils.getApplication();
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Configuration config = context.getResources().getConfiguration();
        screenWidth = metrics.widthPixels;
        windowWidth = config.screenWidthDp > 0 ? (int) (config.screenWidthDp * metrics.density + 0.5f) : metrics.widthPixels;
        currentWidth = windowWidth;
        designWidth = (int) (DESIGN_WIDTH_DP * metrics.density + 0.5f);
        fullWidth = designWidth;
        minWidth = designWidth;
        int widthDp = config.screenWidthDp;
        if (widthDp < 600) {
            screenLevel = 1;
        } else if (widthDp < 840) {
            screenLevel = 2;
        } else if (widthDp < 1200) {
            screenLevel = 3;
        } else {
            screenLevel = 4;
        }
        if (sBreakPoint == 0) {
            sBreakPoint = screenLevel;
        }
    }

    /** A grid reports the breakpoint it lays out at; the widths are read again. */
    public static void setBreakPoint(int breakPoint) {
        sBreakPoint = breakPoint;
        refresh();
    }

    public static void setGridMargin(int margin) {
        sGridMargin = margin;
    }

    public static void setGridGutter(int gutter) {
        sGridGutter = gutter;
    }

    public static int getBreakPointLevel() {
        return sBreakPoint;
    }

    public static int getGridLevel() {
        return sBreakPoint;
    }

    /** 1 a phone, 2 a foldable, 3 a tablet. */
    public static int getDeviceType() {
        if (DeviceUtils3.isPad()) {
            return 3;
        }
        return DeviceUtils3.isFoldable() ? 2 : 1;
    }

    /**
     * Whether the activity's window is in landscape; without an activity the application's
     * configuration decides, and without either the default.
     */
    public static boolean isLandscape(Activity activity, boolean defaultValue) {
        Context context = activity != null ? activity : ApplicationUtils.getApplication();
        if (context == null) {
            return defaultValue;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

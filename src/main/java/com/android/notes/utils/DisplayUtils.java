package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.android.notes.NotesApplication;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Process-wide cache of display sizes. Each size is read once and kept until setActivity clears
 * it, and -1 marks a size not yet read.
 */
public final class DisplayUtils {
    private int screenWidth=-1;
    private int screenHeight = -1;
    private int fullHeight = -1;

    private DisplayMetrics metrics;
    private DisplayMetrics realMetrics;
    private WeakReference<Activity> activityRef;

    private DisplayUtils() {
    }

    public static DisplayUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Uses the live activity's window manager if one is set, otherwise the application's. Does
     * nothing once metrics is cached, and leaves metrics null if no window manager is returned.
     */
    private void loadMetrics() {
        if (metrics != null) {
            return;
        }
        Activity activity = (activityRef == null) ? null : activityRef.get();
        WindowManager windowManager = null;
        if (activity != null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        } else {
            windowManager = (WindowManager) NotesApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowManager != null) {
            this.metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
    }

    /**
     * Real metrics include system decorations such as the navigation bar, and they always come
     * from the application context.
     */
    private void loadRealMetrics() {
        if (realMetrics != null) {
            return;
        }
        WindowManager windowManager = (WindowManager) NotesApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            this.realMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        }
    }

    public int getScreenWidth() {
        if (screenWidth == -1) {
            loadMetrics();
            screenWidth = metrics.widthPixels;
        }

        Logger.verboseIfEnabled("DisplayHelper", "<getScreenWidth>  mScreenWidth= " + screenWidth);
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == -1) {
            loadMetrics();
            screenHeight = metrics.heightPixels;
        }

        Logger.debug("DisplayHelper", "<getScreenHeight>  mScreenHeight= " + screenHeight);
        return screenHeight;
    }

    /**
     * get the longer side of the real display minus the navigation bar height
     */
    public int getFullScreenHeight() {
        if (fullHeight == -1) {
            loadRealMetrics();
            // Taking the longer side makes the result the same in both orientations. A 1080x2400
            // real display with a 120-pixel navigation bar gives 2400 - 120 = 2280.
            fullHeight = Math.max(realMetrics.widthPixels, realMetrics.heightPixels) - AppUtils.getNavigationBarHeight();
        }
        Logger.debug("DisplayHelper", "<getScreenHeight> mScreenHeight= " + fullHeight);
        return fullHeight;
    }

    /**
     * Reset cache metrics and refresh sizes of layouts.
     */
    public void setActivity(Activity activity) {
        // Held weakly so this singleton does not keep a finished activity alive.
        activityRef = new WeakReference<>(activity);
        // Clearing the metric objects and the cached sizes makes the next getter re-read them from
        // the new activity.
        metrics = null;
        realMetrics = null;

        // reset screen width and height if display metrics changed.
        screenWidth = -1;
        screenHeight = -1;
        fullHeight = -1;

        AppUtils.resetLayoutSizes(activity);
    }

    /**
     * Looks the wallpaper manager up by reflection, so this runs where that class is absent. Any
     * lookup or invocation failure is logged and gives null.
     */
    public Bitmap getLockScreenBitmap(Context context) {
        Bitmap lockScreenBitmap = null;
        try {
            Class<?> cls = Class.forName("com.vivo.common.utils.VivoWallpaperManager");
            Method getInstance = cls.getMethod("getInstance", Context.class);
            Object invoke = getInstance.invoke(null, context);
            if (invoke == null) {
                Logger.error("DisplayHelper", "get instance fail");
            } else {
                Method getLockScreen = cls.getMethod("getLockScreen", boolean.class);
                lockScreenBitmap = (Bitmap) getLockScreen.invoke(invoke, false);
            }
        } catch (Exception e) {
            Logger.debug("DisplayHelper", "getLockScreenBitmap failed, Exception:" + e.toString());
        }

        return lockScreenBitmap;
    }

    /**
     * make bg immersive color
     */
    public void setImmersiveNavigation(Activity activity) {
        // A null activity is ignored.
        if(null==activity)return;
        Window window = activity.getWindow();
        // A transparent navigation bar lets the window background show behind it.
        window.setNavigationBarColor(Color.TRANSPARENT);
        // combination of standard and platform-specific system UI flags
        window.getDecorView().setSystemUiVisibility(23073282);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final DisplayUtils INSTANCE = new DisplayUtils();
    }
}

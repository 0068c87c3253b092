package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.lang.ref.WeakReference;

/**
 * The current window's size, taken from the activity last handed in (the application's display
 * when there is none).
 */
public class DisplayHelper {
    private static final DisplayHelper INSTANCE = new DisplayHelper();
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    private DisplayHelper() {
    }

    public static DisplayHelper getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private Context context() {
        Activity activity = activityRef.get();
        return activity != null ? activity : ApplicationUtils.getApplication();
    }

    private DisplayMetrics metrics() {
        return context().getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The height of the whole display, system bars included.
     */
    public int getFullScreenHeight() {
        WindowManager wm = context().getSystemService(WindowManager.class);
        if (wm != null) {
            WindowMetrics windowMetrics = wm.getMaximumWindowMetrics();
            return windowMetrics.getBounds().height();
        }
        return getScreenHeight();
    }

    /**
     * The lock-screen wallpaper is not readable by an ordinary app: there is no bitmap to show.
     */
    public Bitmap getLockScreenBitmap(Context context) {
        return null;
    }
}

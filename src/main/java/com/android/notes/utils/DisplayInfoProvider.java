package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * The display a screen is shown on: its width, the offset at which a closed row's swipe
 * background waits beside the row, and the full-screen window setup of an alert.
 */
public class DisplayInfoProvider {
    private static final DisplayInfoProvider INSTANCE = new DisplayInfoProvider();

    private DisplayInfoProvider() {
    }

    public static DisplayInfoProvider getInstance() {
        return INSTANCE;
    }

    public static DisplayInfoProvider get() {
        return INSTANCE;
    }

    /** The display width in pixels. */
    public int getDisplayWidth() {
        Context context = ApplicationUtils.getApplication();
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A closed row's swipe background waits one display width away, to the left in RTL. */
    public float getSlideTranslation() {
        int width = getDisplayWidth();
        return DeviceUtils.isRtl() ? -width : width;
    }

    /** The window covers the whole display, the cutout area included. */
    public void applyTo(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}

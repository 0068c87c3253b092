package com.android.notes.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The size and kind of the screen an activity (or the application) shows on. Screen type 0 is a
 * phone-sized window, 1 a large one (600dp wide or more).
 */
public class ScreenInfo {
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_LARGE = 1;

    private final int screenWidth;
    private final int screenHeight;
    private final int screenType;

    ScreenInfo(Context context) {
        DisplayMetrics metrics = context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int smallestDp = context != null ? context.getResources().getConfiguration().smallestScreenWidthDp
                : (int) (Math.min(screenWidth, screenHeight) / metrics.density);
        screenType = smallestDp >= 600 ? TYPE_LARGE : TYPE_PHONE;
    }

    /**
     * The application's screen, read anew on each call.
     */
    public static ScreenInfo getInstance() {
        return new ScreenInfo(ApplicationUtils.getApplication());
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenType() {
        return screenType;
    }
}

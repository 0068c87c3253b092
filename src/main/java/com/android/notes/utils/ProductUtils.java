package com.android.notes.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

/**
 * Product facts the splash and the alarm screens adapt to: a low-memory ("lite") device, and the
 * clock's text size and face on the alarm screen.
 */
public class ProductUtils {
    /** Below this much memory the splash stays up longer while the agreement shows. */
    private static final long LONGER_SPLASH_MEMORY_BYTES = 4L * 1024L * 1024L * 1024L;
    private static final float CLOCK_TEXT_SIZE_SP = 60f;

    private static ActivityManager activityManager() {
        Context context = ApplicationUtils.getApplication();
        return context == null ? null : context.getSystemService(ActivityManager.class);
    }

    public static boolean isLiteDevice() {
        ActivityManager am = activityManager();
        return am != null && am.isLowRamDevice();
    }

    public static boolean needsLongerSplash() {
        ActivityManager am = activityManager();
        if (am == null) {
            return false;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 0 && info.totalMem < LONGER_SPLASH_MEMORY_BYTES;
    }

    /** The alarm clock's text size in pixels. */
    public float getClockTextSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, CLOCK_TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }

    public Typeface getClockTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}

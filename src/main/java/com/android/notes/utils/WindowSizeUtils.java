package com.android.notes.utils;

import android.app.Activity;

import com.vivo.responsivecore.DeviceInfo2;

/**
 * The size class of a page's window: its responsive state bit (1, 2, 4, 8 for portrait windows
 * under 600, 840, 1200dp and wider; 16, 32, 64, 128 for the same in landscape).
 */
public class WindowSizeUtils {
    private final int sizeClass;

    private WindowSizeUtils(int sizeClass) {
        this.sizeClass = sizeClass;
    }

    public static WindowSizeUtils from(Activity activity) {
        return new WindowSizeUtils(activity == null ? 0 : new DeviceInfo2(activity).getResponsiveState());
    }

    public int getSizeClass() {
        return sizeClass;
    }
}

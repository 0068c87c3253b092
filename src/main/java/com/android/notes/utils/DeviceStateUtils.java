package com.android.notes.utils;

import android.content.Context;

/**
 * Device settings that change how the widgets draw their text.
 */
public class DeviceStateUtils {

    /** With the system's bold text on, the widget keeps the system's weight instead of its own style. */
    public static boolean shouldSkipTextStyle() {
        Context context = ApplicationUtils.getApplication();
        return context != null && context.getResources().getConfiguration().fontWeightAdjustment > 0;
    }
}

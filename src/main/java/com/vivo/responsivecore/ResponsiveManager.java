package com.vivo.responsivecore;

import android.content.Context;

/**
 * Hands out the window information of a context.
 */
public class ResponsiveManager {

    private static final ResponsiveManager INSTANCE = new b_2();

    public static ResponsiveManager getInstance() {
        return INSTANCE;
    }

    public DeviceInfo2 getDeviceInfo(Context context) {
        return context == null ? null : new a_2(context);
    }
}

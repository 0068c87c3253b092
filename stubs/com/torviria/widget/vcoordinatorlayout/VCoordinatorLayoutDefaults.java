package com.torviria.widget.vcoordinatorlayout;

import android.content.Context;

/**
 * Stand-in for the widget SDK's per-ROM defaults of the coordinator layout: the app bar's
 * overscroll is off here, so its pull-down offset is 0.
 */
public final class VCoordinatorLayoutDefaults {
    private VCoordinatorLayoutDefaults() {
    }

    public static boolean isOvserScrollEnabledByDefault(Context context) {
        return false;
    }

    public static int getOvserScrollOffsetDownDefault(Context context) {
        return 0;
    }
}

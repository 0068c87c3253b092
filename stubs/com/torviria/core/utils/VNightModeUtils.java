package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/** Stand-in for the widget SDK's night-mode helper. */
public class VNightModeUtils {

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void setNightMode(View view, int mode) {
        VReflectionUtils.setNightMode(view, mode);
    }
}

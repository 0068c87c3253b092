package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** Stand-in for the widget SDK's pixel helper: dp/px conversions from the DisplayMetrics. */
public class VPixelUtils {

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static int dp2Px(Context context, float dp) {
        return Math.round(dp * metrics(context).density);
    }

    public static int dp2Px(float dp) {
        return dp2Px(null, dp);
    }

    public static int px2dp(Context context, float px) {
        return Math.round(px / metrics(context).density);
    }
}

package com.android.notes.paintingkit.utils;

import android.content.Context;

/** dp to px for the painting kit. */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

package com.torviria.core.utils;

import android.content.Context;

/** Stand-in for the widget SDK's status-bar helper: the framework's status_bar_height dimension. */
public class VStatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

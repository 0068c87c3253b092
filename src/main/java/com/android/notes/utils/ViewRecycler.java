package com.android.notes.utils;

import android.view.View;

/**
 * The handwriting title bar's style: light icons by day, dark ones at night, and the vendor
 * styling of its views (see {@link ViewUtils2}).
 */
public class ViewRecycler {

    public static void applyStyle(View view) {
        ViewUtils2.applyViewStyle(view);
    }

    public static boolean isLightStyle() {
        return !ViewUtils2.isNightMode();
    }
}

package com.android.notes.utils;

import android.view.View;

/**
 * Night mode under the name the editor and camera screens call: the same as {@link ViewUtils2}.
 */
public class NightModeUtils extends ViewUtils2 {

    /** Whether the vendor framework may recolour the view for night mode (0: it may not). */
    public static void switchNightMode(View view, int mode) {
        setNightMode(view, mode);
    }
}

package com.android.notes.utils;

import android.view.Gravity;
import android.widget.TextView;

/**
 * Text alignment that changes only the horizontal part of a view's gravity.
 */
public class GravityUtils {

    public static void setGravity(int horizontalGravity, TextView textView) {
        if (textView == null) {
            return;
        }
        int vertical = textView.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        textView.setGravity(vertical | (horizontalGravity & Gravity.HORIZONTAL_GRAVITY_MASK));
    }
}

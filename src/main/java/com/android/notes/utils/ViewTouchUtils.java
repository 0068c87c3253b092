package com.android.notes.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Makes a small view easier to hit: its parent passes touches within the given margin (in dp)
 * around it on to it.
 */
public class ViewTouchUtils {

    public static void expandTouchArea(final View view, final int marginDp) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(() -> {
            Rect bounds = new Rect();
            view.getHitRect(bounds);
            int margin = DensityUtils.dp2px(view.getContext(), marginDp);
            bounds.inset(-margin, -margin);
            parent.setTouchDelegate(new TouchDelegate(bounds, view));
        });
    }
}

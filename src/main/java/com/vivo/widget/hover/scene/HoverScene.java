package com.vivo.widget.hover.scene;

import android.graphics.Rect;
import android.view.View;

/**
 * How a hover target's highlight area is laid out around the target view.
 */
public abstract class HoverScene {

    /**
     * Fills outRect with the highlight bounds of target (in the coordinates of the window), using
     * the requested highlight size; a size of 0 or less keeps the view's own size.
     */
    public void computeBounds(View target, int width, int height, Rect outRect) {
        int[] loc = new int[2];
        target.getLocationInWindow(loc);
        int w = width > 0 ? width : target.getWidth();
        int h = height > 0 ? height : target.getHeight();
        int cx = loc[0] + target.getWidth() / 2;
        int cy = loc[1] + target.getHeight() / 2;
        outRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }
}

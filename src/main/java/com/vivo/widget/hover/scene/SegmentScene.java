package com.vivo.widget.hover.scene;

import android.graphics.Rect;
import android.view.View;

/**
 * Targets that are segments of one control (tabs, navigation items): each segment's highlight
 * covers the whole segment.
 */
public class SegmentScene extends HoverScene {
    @Override
    public void computeBounds(View target, int width, int height, Rect outRect) {
        int[] loc = new int[2];
        target.getLocationInWindow(loc);
        outRect.set(loc[0], loc[1], loc[0] + target.getWidth(), loc[1] + target.getHeight());
    }
}

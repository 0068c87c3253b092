package com.vivo.widget.hover.scene;

import android.graphics.Rect;
import android.view.View;

/**
 * Targets laid out in a row (menu bars, toolbars): the highlight spans the target's full height
 * band and is centred horizontally on it.
 */
public class HorizontalScene extends HoverScene {
    @Override
    public void computeBounds(View target, int width, int height, Rect outRect) {
        super.computeBounds(target, width, height, outRect);
        int[] loc = new int[2];
        target.getLocationInWindow(loc);
        if (height <= 0) {
            outRect.top = loc[1];
            outRect.bottom = loc[1] + target.getHeight();
        }
    }
}

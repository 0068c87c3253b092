package com.android.notes.paintingkit.ui.animation;

import android.view.animation.PathInterpolator;

/** A cubic Bézier easing from (0,0) to (1,1) through the two control points. */
public class BezierInterpolator extends PathInterpolator {
    public BezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}

package com.vivo.penengine.common.util;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Cubic bezier easing through (0,0), the control points (x1,y1) and (x2,y2), and (1,1).
 */
public class CubicInterpolator implements Interpolator {
    private final PathInterpolator mInterpolator;

    public CubicInterpolator(float x1, float y1, float x2, float y2) {
        mInterpolator = new PathInterpolator(x1, y1, x2, y2);
    }

    @Override
    public float getInterpolation(float input) {
        return mInterpolator.getInterpolation(input);
    }
}

package com.android.notes.utils;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * The motion curve of the app's layout animations: fast out, slow in.
 */
public class MotionInterpolators {
    public static final Interpolator interpolator = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
}

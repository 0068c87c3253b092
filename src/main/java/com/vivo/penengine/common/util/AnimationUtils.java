/*
 * Static factories that each return a new, unstarted ValueAnimator with the given duration and
 * easing, plus three shared bezier curves to pass in as that easing. Callers attach their own
 * listeners and start the animator themselves.
 */
package com.vivo.penengine.common.util;

import android.animation.ValueAnimator;
import android.view.animation.PathInterpolator;

/**
 * The tool picker's shared animators: a 0..1 progress (or 1..0 when hiding), a colour blend and
 * a scale, each on one of the picker's easing curves.
 */
public class AnimationUtils {
    /**
     * The three curves differ only in their control points; each is one shared instance used by
     * every animator it is passed to.
     */
    public static final PathInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    public static final PathInterpolator SECOND_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    public static final PathInterpolator THIRD_INTERPOLATOR = new PathInterpolator(0.2f, 0f, 0.3f, 1f);

    public static ValueAnimator getTemplateValueAnimation(boolean show, long duration, PathInterpolator interpolator) {
        // show picks 0 to 1 and hide picks 1 to 0, so a single update listener can drive both
        // directions.
        ValueAnimator animator = show ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    public static ValueAnimator getColorValueAnimation(int startColor, int endColor, long duration,
            PathInterpolator interpolator) {
        // ofArgb blends each ARGB channel separately, so the animated values are colour ints, not
        // floats.
        ValueAnimator animator = ValueAnimator.ofArgb(startColor, endColor);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    public static ValueAnimator getScaleAnimation(float from, float to, long duration, PathInterpolator interpolator) {
        // from and to are free values, for example 1f to 1.2f for a slight grow.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }
}

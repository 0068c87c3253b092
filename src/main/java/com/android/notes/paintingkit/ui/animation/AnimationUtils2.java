package com.android.notes.paintingkit.ui.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/** Value animators with the kit's easings. */
public final class AnimationUtils2 {
    /** The plain ease for small changes. */
    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new BezierInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /** The standard ease of the system's motion. */
    public static final TimeInterpolator STANDARD_INTERPOLATOR = new BezierInterpolator(0.2f, 0f, 0.1f, 1f);

    private AnimationUtils2() {
    }

    public static ValueAnimator createFloatAnimator(float from, float to, long duration, TimeInterpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        return animator;
    }

    public static ValueAnimator createValueAnimator(float from, float to, long duration, TimeInterpolator interpolator) {
        return createFloatAnimator(from, to, duration, interpolator);
    }

    /** 0 to 1 when showing (zoomIn), 1 to 0 when hiding. */
    public static ValueAnimator createShowHideAnimator(boolean show, long duration, TimeInterpolator interpolator) {
        return show ? createFloatAnimator(0f, 1f, duration, interpolator) : createFloatAnimator(1f, 0f, duration, interpolator);
    }
}

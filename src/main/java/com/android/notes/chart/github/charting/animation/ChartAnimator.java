/*
 * Keeps the X and Y drawing phases of a chart, each clamped to the range 0 to 1. It animates the Y
 * phase from 0 to 1 and notifies the listener given at construction on every frame, so the chart
 * can redraw with the current phase.
 */
package com.android.notes.chart.github.charting.animation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import easing.AnimationInterpolator;

public class ChartAnimator {
    private ValueAnimator.AnimatorUpdateListener listener;

    /**
     * Both phases start at 1, so a chart read before any animation sees the full value.
     */
    protected float phaseY = 1f;
    protected float phaseX = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener lis) {
        listener = lis;
    }

    private ObjectAnimator createPhaseYAnimator(int duration, AnimationInterpolator interpolator) {
        // ObjectAnimator finds setPhaseY by reflection from the property name "phaseY", which is
        // why the setters are marked Keep.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phaseY", 0f, 1f);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        return animator;
    }

    public void animateY(int durationMillis, AnimationInterpolator easing) {
        ObjectAnimator animatorY = createPhaseYAnimator(durationMillis, easing);
        animatorY.addUpdateListener(listener);
        animatorY.start();
    }

    /**
     * Gets the X phase of the animation.
     */
    public float getPhaseX() {
        return phaseX;
    }

    /**
     * Gets the Y phase of the animation.
     */
    public float getPhaseY() {
        return phaseY;
    }

    /**
     * This modifies the X axis animation phase.
     */
    @androidx.annotation.Keep
    public void setPhaseX(float phase) {
        if (phase > 1f) {
            phase = 1f;
        } else if (phase < 0f) phase = 0f;

        phaseX = phase;
    }

    /**
     * This modifies the Y axis animation phase.
     */
    @androidx.annotation.Keep
    public void setPhaseY(float phase) {
        if (phase > 1f) {
            phase = 1f;
        } else if (phase < 0f) {
            phase = 0f;
        }

        phaseY = phase;
    }
}

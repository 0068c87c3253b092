/*
 * Base for chart jobs that run an ObjectAnimator. run starts the animator, which a subclass must
 * have created beforehand. Both a cancelled and a normally ended animation call
 * onAnimationComplete.
 */
package com.android.notes.chart.github.charting.jobs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;

import chartjobs.ChartJob;

@SuppressLint("NewApi")
public abstract class AnimatedViewPortJob extends ChartJob
        implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    protected float phase;
    protected ObjectAnimator animator;

    @Override
    public void onAnimationCancel(Animator animation) {
        // An IllegalArgumentException from onAnimationComplete is swallowed here and in
        // onAnimationEnd, so it never escapes the animator callback.
        try {
            onAnimationComplete();
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        try {
            onAnimationComplete();
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }

    public abstract void onAnimationComplete();

    @Override
    public void run() {
        animator.start();
    }

    /**
     * Kept so that a property animator targeting "phase" can find it by reflection.
     */
    @androidx.annotation.Keep
    public void setPhase(float phase) {
        this.phase = phase;
    }
}

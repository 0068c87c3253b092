package com.vivo.rxui.view.sideview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Runs the side view's show and hide animations, one at a time: a plain eased move, or, after a
 * fling, a spring-like one whose length follows the stiffness and damping set last.
 */
public class AnimateAdapter {

    private static final long DURATION = 350L;
    private ValueAnimator animator;
    private float stiffness = 300f;
    private float dampingRatio = 0.95f;

    public void setSpringParams(int velocity, float stiffness, float dampingRatio) {
        this.stiffness = stiffness;
        this.dampingRatio = dampingRatio;
    }

    public void start(boolean spring, float from, float to, AnimateListener listener) {
        release();
        animator = ValueAnimator.ofFloat(from, to);
        if (spring) {
            // A stiffer, less damped spring settles sooner.
            long duration = Math.round(1000 * dampingRatio * 2 * Math.PI / Math.sqrt(Math.max(1f, stiffness)));
            animator.setDuration(Math.max(100L, duration));
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
        } else {
            animator.setDuration(DURATION);
            animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        }
        animator.addUpdateListener(animation -> listener.onAnimationUpdate((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }
        });
        animator.start();
    }

    /** Stops the running animation; it still reports its end. */
    public void release() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = null;
    }
}

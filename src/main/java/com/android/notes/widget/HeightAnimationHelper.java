package com.android.notes.widget;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * Animates a view's height when its content height changes: the host calls
 * getAnimatedHeightMeasureSpec() after its own measure pass and, while an animation runs,
 * measures again with the returned exact spec.
 */
public class HeightAnimationHelper {

    private static final long DURATION = 250L;

    private final View view;
    private ValueAnimator animator;
    private int lastHeight = -1;
    private int targetHeight = -1;
    private int animatedHeight;

    public HeightAnimationHelper(View view) {
        this.view = view;
    }

    /**
     * Returns an exact height spec while the height animates towards the newly measured height,
     * or -1 when no animation runs.
     */
    public int getAnimatedHeightMeasureSpec() {
        int natural = view.getMeasuredHeight();
        if (lastHeight < 0 || !view.isLaidOut()) {
            lastHeight = natural;
            targetHeight = natural;
            return -1;
        }
        boolean running = animator != null && animator.isRunning();
        if (natural != targetHeight) {
            int from = running ? animatedHeight : lastHeight;
            if (running) {
                animator.cancel();
            }
            targetHeight = natural;
            animatedHeight = from;
            animator = ValueAnimator.ofInt(from, natural);
            animator.setDuration(DURATION);
            animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
            animator.addUpdateListener(animation -> {
                animatedHeight = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            });
            animator.start();
            running = true;
        }
        if (running) {
            return View.MeasureSpec.makeMeasureSpec(animatedHeight, View.MeasureSpec.EXACTLY);
        }
        lastHeight = natural;
        return -1;
    }
}

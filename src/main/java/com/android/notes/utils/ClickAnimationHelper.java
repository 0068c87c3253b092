package com.android.notes.utils;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * The press feedback of a view: while a finger is down the view shrinks slightly, and it grows
 * back when the finger lifts or the touch is cancelled. A disabled view is drawn dimmed and gives
 * no feedback; a view can also opt out of the animation.
 */
public class ClickAnimationHelper {
    private static final float PRESSED_SCALE = 0.9f;
    private static final float DISABLED_ALPHA = 0.3f;
    private static final long PRESS_DURATION = 200L;
    private static final long RELEASE_DURATION = 250L;

    private final View view;
    private ValueAnimator animator;
    private float scale = 1.0f;
    private boolean supportClickAnim = true;
    private boolean disabled;

    public ClickAnimationHelper(View view) {
        this.view = view;
    }

    public void handleTouchEvent(MotionEvent event) {
        if (event == null || !supportClickAnim || disabled || !view.isEnabled()) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animateTo(PRESSED_SCALE, PRESS_DURATION);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animateTo(1.0f, RELEASE_DURATION);
                break;
            default:
                break;
        }
    }

    private void animateTo(float target, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(scale, target);
        animator.setDuration(duration);
        animator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        animator.addUpdateListener(animation -> apply((float) animation.getAnimatedValue()));
        animator.start();
    }

    private void apply(float value) {
        scale = value;
        view.setScaleX(value);
        view.setScaleY(value);
    }

    /** Stops a running press animation and puts the view back at full size. */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        apply(1.0f);
    }

    /** Full size, and the alpha of the current enabled state. */
    public void reset() {
        cancel();
        view.setAlpha(disabled ? DISABLED_ALPHA : 1.0f);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (disabled) {
            cancel();
        }
        view.setAlpha(disabled ? DISABLED_ALPHA : 1.0f);
    }

    public void setSupportClickAnim(boolean support) {
        supportClickAnim = support;
        if (!support) {
            cancel();
        }
    }

    public void setIsSelected(boolean selected) {
        view.setSelected(selected);
    }
}

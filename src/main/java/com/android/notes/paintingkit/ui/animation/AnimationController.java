package com.android.notes.paintingkit.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.DecelerateInterpolator;

import go.EndListener;
import go.UpdateListener;

/**
 * Moves a side view between the screen's edges: a fling carries it on with its speed and lands it
 * on a side, a snap takes it sideways to a side, an edge move brings it back to the top or the
 * bottom limit as well. Each frame goes to the update listener (Integer.MAX_VALUE for an axis
 * that stays), the end to the end listener (false when cancelled).
 */
public class AnimationController {
    /** Sides: 0 left, 1 right. Edges: 2 top, 3 bottom. */
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;
    public static final int EDGE_TOP = 2;
    public static final int EDGE_BOTTOM = 3;

    private static final long DEFAULT_DURATION = 300L;
    /** How long a fling carries on vertically, in seconds of its start speed. */
    private static final float FLING_CARRY = 0.15f;

    private int windowWidth;
    private int windowHeight;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float padding;
    private long duration = DEFAULT_DURATION;
    private UpdateListener updateListener;
    private EndListener endListener;
    private ValueAnimator animator;

    public AnimationController(Context context, int windowWidth, int windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
    }

    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }

    public AnimationController setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    /** Kept from the top and the bottom bound. */
    public AnimationController setPadding(float padding) {
        this.padding = padding;
        return this;
    }

    public AnimationController setUpdateListener(UpdateListener listener) {
        updateListener = listener;
        return this;
    }

    public AnimationController setEndListener(EndListener listener) {
        endListener = listener;
        return this;
    }

    /** How long the next moves take. */
    public void setDuration(long duration) {
        this.duration = duration > 0 ? duration : DEFAULT_DURATION;
    }

    private float sideX(int side) {
        return side == SIDE_LEFT ? left : right - windowWidth;
    }

    private float minY() {
        return top + padding;
    }

    private float maxY() {
        return bottom - windowHeight - padding;
    }

    private float clampY(float y) {
        return Math.max(minY(), Math.min(maxY(), y));
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Carries on with the speed and lands on the side, inside the vertical limits. */
    public void fling(float x, float y, float velocityX, float velocityY, int side) {
        move(x, sideX(side), y, clampY(y + velocityY * FLING_CARRY));
    }

    /** To the side and to the top (2) or bottom (3) limit. */
    public void animateToEdge(float x, float y, int side, int edge) {
        move(x, sideX(side), y, edge == EDGE_TOP ? minY() : maxY());
    }

    /** Sideways to the side; the height stays. */
    public void snapToSide(float x, int side) {
        move(x, sideX(side), Float.NaN, Float.NaN);
    }

    private void move(float fromX, float toX, float fromY, float toY) {
        cancel();
        final boolean moveY = !Float.isNaN(fromY);
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            if (updateListener != null) {
                updateListener.onUpdate(Math.round(fromX + (toX - fromX) * fraction),
                        moveY ? Math.round(fromY + (toY - fromY) * fraction) : Integer.MAX_VALUE, 0);
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) {
                    animator = null;
                }
                if (endListener != null) {
                    endListener.onEnd(!cancelled);
                }
            }
        });
        animator = anim;
        anim.start();
    }
}

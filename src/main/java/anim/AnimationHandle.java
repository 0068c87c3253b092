package anim;

import android.animation.ValueAnimator;

/**
 * An animation built but not started: setAnimator starts it.
 */
public class AnimationHandle {
    private final ValueAnimator animator;

    public AnimationHandle(ValueAnimator animator) {
        this.animator = animator;
    }

    public void setAnimator() {
        animator.start();
    }
}

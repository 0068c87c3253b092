/*
 * Runs one-shot property animations that slide a view along translationY or fade its alpha. One
 * shared instance is created on the first getInstance call under a class lock and returned after
 * that. Each method builds a new ObjectAnimator, sets its duration and curve, adds the listener
 * when one is given, and starts it at once. The methods keep no state between calls, so the caller
 * tracks what is running.
 */
package com.android.notes.noteseditor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

public class AnimationHelper {
    private static AnimationHelper instance;

    public static AnimationHelper getInstance() {
        if (instance == null) {
            synchronized (AnimationHelper.class) {
                // Checked again inside the lock, so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new AnimationHelper();
                }
            }
        }
        return instance;
    }
    /**
     * 上滑动画效果
     * @param target
     * @param distance
     */
    public void slideUp(View target, int distance, int duration) {
        // 平移时间曲线
        PathInterpolator interpolatorIn = new PathInterpolator(0.15F, 0.25F, 0.15F, 1.0F);

        // Positive translationY draws the view lower, so it starts distance pixels down and rises
        // to its laid-out place; e.g. distance 200 and duration 300 move it up 200 px over 300 ms.
        ObjectAnimator animatorSlideUpCase1 = ObjectAnimator.ofFloat(target, "translationY",
                distance, 0).setDuration(duration);
        // Control points (0.15, 0.25) and (0.15, 1.0) give a quick start that settles slowly.
        animatorSlideUpCase1.setInterpolator(interpolatorIn);
        animatorSlideUpCase1.start();
    }

    public void fadeOut(View curPopWin, Animator.AnimatorListener listener) {
        // Fixed at 100 ms with no curve set, so the animator's default easing applies.
        fadeOutWithDuration(curPopWin, 100, listener);
    }

    /**
     * 淡出动画
     * @param target
     * @param duration
     * @param listener
     */
    public void fadeOutWithDuration(View target, int duration, Animator.AnimatorListener listener) {
        // Alpha ends at 0, but the view keeps its visibility and its place in the layout, so any
        // hiding has to happen in the listener.
        ObjectAnimator objectAnimatorFadeOut = ObjectAnimator.ofFloat(
                target, "alpha", 1F, 0F).setDuration(duration);
        if (listener != null) {
            objectAnimatorFadeOut.addListener(listener);
        }
        objectAnimatorFadeOut.start();
    }

    /**
     * 平移动画-无透明度变化
     * @param target
     * @param flag
     * @param distance
     * @param duration
     */
    public void slideTranslate(View target, int flag, int distance, int duration) {
        // 平移时间曲线
        PathInterpolator interpolatorIn = new PathInterpolator(0.15F, 0.25F, 0.15F, 1.0F);

        ObjectAnimator objectAnimatorTranslate;
        // Flag 0 slides in from distance to 0; any other value slides out from 0 to distance and
        // leaves the view at that offset, e.g. flag 1 with distance -120 ends 120 px above its
        // place.
        if (flag == 0) {
            objectAnimatorTranslate = ObjectAnimator.ofFloat(target, "translationY",
                    distance, 0F).setDuration(duration);
        } else {
            objectAnimatorTranslate = ObjectAnimator.ofFloat(target, "translationY",
                    0f, distance).setDuration(duration);
        }
        objectAnimatorTranslate.setInterpolator(interpolatorIn);
        objectAnimatorTranslate.start();
    }


    /**
     * 淡入动画
     * @param target
     */
    public void fadeIn(View target) {
        // 淡入时间曲线
        PathInterpolator interpolatorIn = new PathInterpolator(0.54F, 0.01F, 0.72F, 1.0F);

        // Alpha jumps to 0 on start and rises to 1 over 300 ms; the (0.54, 0.01), (0.72, 1.0)
        // curve starts slowly.
        ObjectAnimator objectAnimatorFadeInSelect = ObjectAnimator.ofFloat(target, "alpha",
                0, 1F).setDuration(300L);
        objectAnimatorFadeInSelect.setInterpolator(interpolatorIn);
        objectAnimatorFadeInSelect.start();
    }

    /**
     * 直接快速淡出动画
     * @param mPopWin
     */
    public void fadeOutFast(View mPopWin) {
        // 淡出时间曲线
        PathInterpolator interpolatorOut = new PathInterpolator(0.4F, 0.0F, 1.0F, 1.0F);

        // 260 ms on a (0.4, 0), (1, 1) curve that speeds up to the end; with no listener, the view
        // is left transparent but still visible.
        ObjectAnimator objectAnimatorFadeOut = ObjectAnimator.ofFloat(
                mPopWin, "alpha", 1, 0).setDuration(260L);
        objectAnimatorFadeOut.setInterpolator(interpolatorOut);
        objectAnimatorFadeOut.start();
    }

    /**
     * 平移动画-无透明度变化，无监听器
     * @param target
     * @param flag
     * @param distance
     * @param duration
     */
    public void slideTranslateNoListener(View target, int flag, int distance, int duration) {
        this.slideTranslateWithListener(target, flag, distance, duration, null);
    }

    /**
     * 平移动画-无透明度变化，可设置监听器
     * @param target
     * @param flag
     * @param distance
     * @param duration
     */
    public void slideTranslateWithListener(View target, int flag, int distance,
                                           int duration, Animator.AnimatorListener listener) {
        // 平移时间曲线
        PathInterpolator interpolatorIn = new PathInterpolator(0.15F, 0.25F, 0.15F, 1.0F);

        ObjectAnimator objectAnimatorTranslate;
        // Same direction rule as slideTranslate: 0 slides in, anything else slides out.
        if (flag == 0) {
            objectAnimatorTranslate = ObjectAnimator.ofFloat(target, "translationY",
                    distance, 0F).setDuration(duration);
        } else {
            objectAnimatorTranslate = ObjectAnimator.ofFloat(target, "translationY",
                    0f, distance).setDuration(duration);
        }
        objectAnimatorTranslate.setInterpolator(interpolatorIn);
        // The listener is added before start, so its start callback fires as well.
        if (listener != null) {
            objectAnimatorTranslate.addListener(listener);
        }
        objectAnimatorTranslate.start();
    }
}

package com.android.notes.todo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

class ShowTipsAnimationListener extends AnimatorListenerAdapter {

    final TodoGuide todoGuide;
    final int distance;
    final ValueAnimator.AnimatorUpdateListener updateListener;
    final View targetView;
    /**
     * This is the down time of the synthetic gesture, shared by every event dispatched for it.
     */
    final long startTime;
    final float anchorY;

    ShowTipsAnimationListener(TodoGuide todoGuide, int distance, ValueAnimator.AnimatorUpdateListener updateListener, View targetView, long startTime, float anchorY) {
        this.todoGuide = todoGuide;
        this.distance = distance;
        this.updateListener = updateListener;
        this.targetView = targetView;
        this.startTime = startTime;
        this.anchorY = anchorY;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ValueAnimator collapseAnimator = ValueAnimator.ofInt(distance, 0);
        collapseAnimator.setInterpolator(new PathInterpolator(0.92f, 0.0f, 0.57f, 1.0f));
        // The phases add up to 1000 + 100 + 100 + 400 + 66 = 1666 ms.
        collapseAnimator.setDuration(1000 + 100 + 100 + 400 + 66);
        collapseAnimator.addUpdateListener(updateListener);
        collapseAnimator.start();
        // The scales are captured once when the collapse starts, so every frame interpolates from
        // these fixed values.
        float initialScaleX = targetView.getScaleX();
        float initialScaleY = targetView.getScaleY();
        collapseAnimator.addUpdateListener((valueAnimator) -> scaleViewByAnimation(distance, targetView, initialScaleX, initialScaleY, valueAnimator));
        collapseAnimator.addListener(new ScaleRestoreAnimationListener(this));
    }

    /**
     * 执行线性放大缩小动画
     */
    private static void scaleViewByAnimation(int distance, View targetView, float initialScaleX, float initialScaleY, ValueAnimator valueAnimator) {
        int animatedValue = (Integer) valueAnimator.getAnimatedValue();
        // The ratio is animated value over distance, so it runs from 1 down to 0. In RTL both
        // values are negative, so the ratio stays in the same range.
        float scale = animatedValue * 1.0f / distance;
        float scaleX = 1.0f - scale;
        float scaleY = 1.0f - scale;
        // With an initial scale of 0.9 and a value of 135 out of 270, scaleX is 0.5, giving 0.9 +
        // 0.1 × 0.5 = 0.95. At value 0 the scale reaches 1.
        targetView.setScaleX(initialScaleX + (1 - initialScaleX) * scaleX);
        targetView.setScaleY(initialScaleY + (1 - initialScaleY) * scaleY);
    }

}

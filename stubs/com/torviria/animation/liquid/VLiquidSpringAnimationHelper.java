/*
 * A caller feeds each touch event to onTouchEvent. A down records the start point and stops any
 * running animation. Each move sets the content to the resisted, capped finger offset and scales
 * it up in proportion to that offset's length over the cap. An up or cancel animates it back over
 * 250 ms divided by the stiffness scale, which is floored at 0.1. Release resets the content at
 * once.
 */
package com.torviria.animation.liquid;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Stand-in for the widget SDK's "liquid" drag effect on a popup: while the finger drags, the
 * popup's content follows it a little (up to the maximum distance, with resistance) and grows by
 * up to the maximum scale; on release it springs back.
 */
public class VLiquidSpringAnimationHelper {

    private static final int LEFT = 1;
    private static final int TOP = 2;
    private static final int RIGHT = 4;
    private static final int BOTTOM = 8;

    private final PopupWindow popupWindow;
    private boolean velocityEnabled;
    private int dragDirection = LEFT | TOP | RIGHT | BOTTOM;
    private boolean clickPressAnimation = true;
    private float maxDragDistanceDp = 12f;
    private float maxDragScale = 0.02f;
    private float dampingReference = 600f;
    private float releaseDampingRatio = 1f;
    private float releaseStiffnessScale = 1f;
    private int releaseVelocityOffset;
    private float downX;
    private float downY;

    public VLiquidSpringAnimationHelper(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public VLiquidSpringAnimationHelper setVelocityEnabled(boolean enabled) {
        velocityEnabled = enabled;
        return this;
    }

    /** Directions the content may follow: 1 left, 2 up, 4 right, 8 down. */
    public VLiquidSpringAnimationHelper setDragDirection(int direction) {
        dragDirection = direction;
        return this;
    }

    public VLiquidSpringAnimationHelper setEnableClickPressAnimation(boolean enable) {
        clickPressAnimation = enable;
        return this;
    }

    public VLiquidSpringAnimationHelper setMaxDragDistance(float dp) {
        maxDragDistanceDp = dp;
        return this;
    }

    public VLiquidSpringAnimationHelper setMaxDragScale(float scale) {
        maxDragScale = scale;
        return this;
    }

    /** The finger distance (px) at which the resistance halves the movement. */
    public VLiquidSpringAnimationHelper setDampingReference(float reference) {
        dampingReference = Math.max(1f, reference);
        return this;
    }

    public VLiquidSpringAnimationHelper setDragReleaseParams(float dampingRatio, float stiffnessScale, int velocityOffset) {
        releaseDampingRatio = dampingRatio;
        releaseStiffnessScale = stiffnessScale;
        releaseVelocityOffset = velocityOffset;
        return this;
    }

    public void onTouchEvent(MotionEvent event) {
        View content = popupWindow == null ? null : popupWindow.getContentView();
        if (content == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                content.animate().cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                float max = maxDragDistanceDp * content.getResources().getDisplayMetrics().density;
                float dx = follow(event.getRawX() - downX, LEFT, RIGHT, max);
                float dy = follow(event.getRawY() - downY, TOP, BOTTOM, max);
                content.setTranslationX(dx);
                content.setTranslationY(dy);
                float pull = max <= 0 ? 0 : Math.min(1f, (float) Math.hypot(dx, dy) / max);
                content.setScaleX(1f + maxDragScale * pull);
                content.setScaleY(1f + maxDragScale * pull);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                long duration = (long) (250 / Math.max(0.1f, releaseStiffnessScale));
                content.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f)
                        .setDuration(duration).start();
                break;
            default:
                break;
        }
    }

    /** The content's offset for a finger offset: allowed directions only, with resistance, capped. */
    private float follow(float delta, int negative, int positive, float max) {
        if (delta < 0 && (dragDirection & negative) == 0 || delta > 0 && (dragDirection & positive) == 0) {
            return 0;
        }
        float resisted = delta / (1f + Math.abs(delta) / dampingReference);
        return Math.max(-max, Math.min(max, resisted));
    }

    /** Skip the effect while the system's animations are switched off. */
    public boolean shouldSkipLiquidAnimation() {
        View content = popupWindow == null ? null : popupWindow.getContentView();
        if (content == null) {
            return true;
        }
        float scale = android.provider.Settings.Global.getFloat(content.getContext().getContentResolver(),
                android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return scale == 0f;
    }

    public void release() {
        View content = popupWindow == null ? null : popupWindow.getContentView();
        if (content != null) {
            content.animate().cancel();
            content.setTranslationX(0);
            content.setTranslationY(0);
            content.setScaleX(1f);
            content.setScaleY(1f);
        }
    }
}

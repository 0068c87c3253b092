/*
 * Container for a folder row. It records where it was last touched and, from API 29, animates its
 * pressed background instead of switching it instantly. The background must be a StateListDrawable
 * whose pressed entry is a LayerDrawable. On press, the second layer fades in; on release, it
 * fades out after a short delay and the state list is restored. During the animation the pressed
 * layer is the background, and both drawables stay cached until a new background resource is set.
 */
package com.android.notes.home.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.android.notes.utils.LogUtils2;

public class HomeFolderItemRoot extends RelativeLayout {

    /**
     * Holds the coordinates of the latest event reaching this view, in its own coordinate space.
     * The same object is returned to callers and is updated with every event.
     */
    private final PointF touchPoint = new PointF();

    /**
     * 按下线性插值动画
     */
    private final LinearInterpolator linearInterpolator = new LinearInterpolator();

    /**
     * 松开动画曲线插值
     */
    private final PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1.0f);
    private ValueAnimator pressAnimator;
    private StateListDrawable stateBackground;
    private LayerDrawable pressedLayer;
    /**
     * The state drawable lookups in startPressAnim exist only from API 29, so older releases keep
     * the default instant pressed state.
     */
    private boolean supportsPressAnim = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * A long click sets this flag so the release fade is skipped, because the long click has
     * already restored the background.
     */
    private boolean longPressed = false;

    public HomeFolderItemRoot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeFolderItemRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The point is recorded before dispatching, so it is current even when a child consumes
        // the event.
        touchPoint.set(event.getX(), event.getY());
        return super.dispatchTouchEvent(event);
    }

    public PointF getTouchPoint() {
        return touchPoint;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (supportsPressAnim) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ValueAnimator downAnim = ValueAnimator.ofFloat(0f, 1.0f);
                    downAnim.setInterpolator(linearInterpolator);
                    downAnim.setDuration(60);
                    startPressAnim(downAnim);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // After a long press only the flag is reset, so the next gesture starts clean.
                    if (!longPressed) {
                        ValueAnimator upAnim = ValueAnimator.ofFloat(1.0f, 0f);
                        upAnim.setInterpolator(pathInterpolator);
                        upAnim.setStartDelay(100);
                        upAnim.setDuration(300);
                        upAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // This also runs when a new press cancels the fade, so the state
                                // list is back in place before the new press animation begins.
                                restoreBackground();
                            }
                        });
                        startPressAnim(upAnim);
                    }
                    longPressed = false;
                    break;
                default:
                    break;
            }
        }
        // The animation is only visual, and the base class still handles clicks and long clicks.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        longPressed = true;
        restoreBackground();
        return super.performLongClick();
    }

    private void onPressAnimUpdate(Drawable drawable, ValueAnimator animation) {
        // Values from 0 to 1 map to alpha 0 to 255, truncated, so 0.5 gives 127. Setting the layer
        // as the background on each frame keeps it on screen instead of the state list.
        drawable.setAlpha((int) (255 * (float) animation.getAnimatedValue()));
        setBackground(pressedLayer);
    }

    private void restoreBackground() {
        if (stateBackground != null) {
            setBackground(stateBackground);
        }
    }

    private void startPressAnim(ValueAnimator animator) {
        // Any running fade is stopped so two animators never drive the same layer.
        cancelPressAnim();

        // The state list and its pressed layer are looked up once and cached. If the background is
        // not a state list, the pressed entry is missing or not a LayerDrawable, or it has fewer
        // than two layers, the press is only logged and not animated.
        if (stateBackground == null) {
            if (!(getBackground() instanceof StateListDrawable)) {
                LogUtils2.d("HomeFolderItemRoot", "!(getBackground() instanceof  StateListDrawable)");
                return;
            }
            stateBackground = (StateListDrawable) getBackground();
        }

        if (pressedLayer == null) {
            int index = stateBackground.findStateDrawableIndex(new int[]{android.R.attr.state_pressed});
            if (index < 0) {
                LogUtils2.w("HomeFolderItemRoot", "startDownAnim: index == null ");
                return;
            }
            Drawable drawable = stateBackground.getStateDrawable(index);
            if (drawable == null || !(drawable instanceof LayerDrawable)) {
                LogUtils2.w("HomeFolderItemRoot", "drawable == null || !(drawable instanceof LayerDrawable) ");
                return;
            }
            pressedLayer = (LayerDrawable) drawable;
        }
        if (pressedLayer.getNumberOfLayers() <= 1) {
            LogUtils2.w("HomeFolderItemRoot", "startAnim: mStatePressedDrawable.getNumberOfLayers() <= 1");
            return;
        }
        // Only layer 1 is faded, and layer 0 is drawn unchanged.
        Drawable backDrawable = pressedLayer.getDrawable(1);
        animator.addUpdateListener(animation -> onPressAnimUpdate(backDrawable, animation));
        animator.start();
        pressAnimator = animator;
    }

    private void cancelPressAnim() {
        if (pressAnimator != null && pressAnimator.isStarted()) {
            pressAnimator.cancel();
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A new background makes both cached drawables stale, so they are cleared after the base
        // class installs it and rebuilt on the next press.
        cancelPressAnim();
        super.setBackgroundResource(resid);
        pressedLayer = null;
        stateBackground = null;
    }
}

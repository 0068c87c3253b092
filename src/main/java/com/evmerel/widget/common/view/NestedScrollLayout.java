package com.evmerel.widget.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

/**
 * A LinearLayout around a scrolling child (a list) that lets the content be pulled past the
 * child's ends along the layout's orientation: the pull meets growing resistance and springs
 * back on release. A fling that hits an end bounces by its velocity times the multiplier.
 */
public class NestedScrollLayout extends LinearLayout implements NestedScrollingParent3 {

    private static final long SPRING_MILLIS = 300L;
    private static final float MAX_PULL_SHARE = 0.3f;

    private final NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    private float velocityMultiplier = 1f;
    private float offset;
    private ValueAnimator spring;

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Scales the bounce of a fling at an end; 0 turns the bounce off. */
    public void setVelocityMultiplier(float multiplier) {
        velocityMultiplier = multiplier;
    }

    private boolean horizontal() {
        return getOrientation() == HORIZONTAL;
    }

    private int size() {
        return horizontal() ? getWidth() : getHeight();
    }

    private void setOffset(float value) {
        offset = value;
        if (horizontal()) {
            scrollTo(Math.round(-value), 0);
        } else {
            scrollTo(0, Math.round(-value));
        }
    }

    /** Pulls by delta with a resistance that grows with the distance already pulled. */
    private void pull(int delta) {
        float max = Math.max(1f, size() * MAX_PULL_SHARE);
        float resistance = 1f - Math.min(1f, Math.abs(offset) / max);
        float next = offset + delta * 0.5f * resistance;
        setOffset(Math.max(-max, Math.min(max, next)));
    }

    private void springBack() {
        if (offset == 0f) {
            return;
        }
        if (spring != null) {
            spring.cancel();
        }
        spring = ValueAnimator.ofFloat(offset, 0f);
        spring.setDuration(SPRING_MILLIS);
        spring.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1f));
        spring.addUpdateListener(animation -> setOffset((Float) animation.getAnimatedValue()));
        spring.start();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        int wanted = horizontal() ? ViewCompat.SCROLL_AXIS_HORIZONTAL : ViewCompat.SCROLL_AXIS_VERTICAL;
        return (axes & wanted) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        if (type == ViewCompat.TYPE_TOUCH && spring != null) {
            spring.cancel();
        }
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
        springBack();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
            int type, int[] consumed) {
        int unconsumed = horizontal() ? dxUnconsumed : dyUnconsumed;
        if (unconsumed == 0) {
            return;
        }
        if (type == ViewCompat.TYPE_TOUCH) {
            pull(-unconsumed);
        } else if (velocityMultiplier > 0f && offset == 0f) {
            // A fling ran into the end: bounce by the part of it the child could not take.
            pull(Math.round(-unconsumed * velocityMultiplier));
            springBack();
        }
        if (horizontal()) {
            consumed[0] += unconsumed;
        } else {
            consumed[1] += unconsumed;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, new int[2]);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        int delta = horizontal() ? dx : dy;
        // While pulled, a scroll back towards the rest position first undoes the pull.
        if (offset == 0f || delta == 0 || Math.signum(delta) != Math.signum(offset)) {
            return;
        }
        float back = Math.min(Math.abs(delta), Math.abs(offset));
        setOffset(offset - Math.signum(offset) * back);
        if (horizontal()) {
            consumed[0] = (int) (Math.signum(delta) * back);
        } else {
            consumed[1] = (int) (Math.signum(delta) * back);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spring != null) {
            spring.cancel();
        }
        setOffset(0f);
        super.onDetachedFromWindow();
    }
}

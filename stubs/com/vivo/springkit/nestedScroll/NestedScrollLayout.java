package com.vivo.springkit.nestedScroll;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.PagerSnapHelper;

import com.android.notes.utils.NestedScrollListener;

/**
 * Stand-in for the spring SDK's over-scroll container. It is the nested-scrolling parent of its
 * scrolling child: a pull past the child's end moves the child with growing resistance, and on
 * release the child springs back. Vertical, or horizontal when the child is a pager.
 */
public class NestedScrollLayout extends FrameLayout {

    private static final long SPRING_BACK_MILLIS = 300L;

    private boolean isViewPager;
    private boolean topOverScrollEnable = true;
    private boolean bottomOverScrollEnable = true;
    private boolean isDisplacement = true;
    private boolean allowedListenOutOfChild;
    private PagerSnapHelper pagerSnapHelper;
    /** Resistance: the offset moves by delta / (base + offset / range * growth), at most max of the size. */
    private float dragBase = 2f;
    private float dragGrowth = 3.6f;
    private float maxOverScrollRatio = 0.5f;
    private float offset;
    private ValueAnimator springBack;
    private NestedScrollListener nestedListener;

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsViewPager(boolean isViewPager) {
        this.isViewPager = isViewPager;
    }

    public void setVivoPagerSnapHelper(PagerSnapHelper snapHelper) {
        this.pagerSnapHelper = snapHelper;
    }

    public void setTopOverScrollEnable(boolean enable) {
        topOverScrollEnable = enable;
    }

    public void setBottomOverScrollEnable(boolean enable) {
        bottomOverScrollEnable = enable;
    }

    /** Whether the over-scroll moves the child (else it is only measured). */
    public void setIsDisplacement(boolean displacement) {
        isDisplacement = displacement;
    }

    public void setAllowedListenOutOfChild(boolean allowed) {
        allowedListenOutOfChild = allowed;
    }

    /** Hears the child's scrolls and the pull past its edges (null to stop). */
    public void setNestedListener(NestedScrollListener listener) {
        nestedListener = listener;
    }

    /** Sets the drag resistance: the over-scroll limit as a share of the size (/10), base and growth. */
    public void w(float maxRatioTenths, float base, float growth) {
        maxOverScrollRatio = maxRatioTenths / 10f;
        dragBase = Math.max(1f, base);
        dragGrowth = Math.max(0f, growth);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        int wanted = isViewPager ? SCROLL_AXIS_HORIZONTAL : SCROLL_AXIS_VERTICAL;
        return (axes & wanted) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        if (springBack != null) {
            springBack.cancel();
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int delta = isViewPager ? dx : dy;
        // while pulled out, scrolling back first takes the pull in
        if (offset > 0 && delta > 0 || offset < 0 && delta < 0) {
            float taken = Math.abs(delta) > Math.abs(offset) ? offset : delta;
            moveTo(offset - taken);
            if (isViewPager) {
                consumed[0] = Math.round(taken);
            } else {
                consumed[1] = Math.round(taken);
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (nestedListener != null && (dxConsumed != 0 || dyConsumed != 0)) {
            nestedListener.onScroll(target, dxConsumed, dyConsumed, target.getScrollX(), target.getScrollY());
        }
        int unconsumed = isViewPager ? dxUnconsumed : dyUnconsumed;
        if (unconsumed == 0) {
            return;
        }
        if (unconsumed < 0 && !topOverScrollEnable || unconsumed > 0 && !bottomOverScrollEnable) {
            return;
        }
        int size = isViewPager ? getWidth() : getHeight();
        float limit = size * maxOverScrollRatio;
        if (limit <= 0) {
            return;
        }
        float resistance = dragBase + Math.abs(offset) / limit * dragGrowth;
        float next = offset - unconsumed / resistance;
        moveTo(Math.max(-limit, Math.min(limit, next)));
        if (nestedListener != null) {
            nestedListener.onDragDistanceChanged(offset);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        if (offset != 0) {
            springBack = ValueAnimator.ofFloat(offset, 0f);
            springBack.setDuration(SPRING_BACK_MILLIS);
            springBack.setInterpolator(new DecelerateInterpolator());
            springBack.addUpdateListener(a -> moveTo((Float) a.getAnimatedValue()));
            springBack.start();
        }
    }

    private void moveTo(float value) {
        offset = value;
        if (nestedListener != null) {
            nestedListener.onOverScroll(offset);
            if (!isViewPager) {
                nestedListener.onVerticalOffsetChanged(offset);
            }
        }
        if (!isDisplacement) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isViewPager) {
                child.setTranslationX(offset);
            } else {
                child.setTranslationY(offset);
            }
        }
    }
}

/*
 * A single offset, the pull distance in pixels, drives the layout: nested-scroll callbacks change
 * it through setOffset, which also reports progress to pull listeners and picks the header state,
 * while settleTo animates it directly and, only at its end and only when back at 0, resets the
 * header. Refreshing freezes pulls and header states until H(false) or K().
 */
package com.vivo.springkit.nestedScroll.nestedrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Stand-in for the spring SDK's pull-to-refresh layout. It holds a refresh header
 * ({@link RefreshHeaderLayoutAdapter}) and the content (v0). Pulling the content down past its
 * top (as the nested-scrolling parent) moves content and header with half the finger's way,
 * up to the maximum pull distance; released past the refresh distance it starts a refresh and
 * calls the listener, else it springs back. Short internal names: R sets the listener, H sets
 * refreshing, x answers refreshing, S enables pull-to-refresh, U enables the spring back bounce,
 * T sets the refresh distance.
 */
public class NestedScrollRefreshLoadMoreLayout extends FrameLayout {

    private static final long SETTLE_MILLIS = 300L;

    /** The content view. */
    protected View v0;
    private RefreshHeaderLayoutAdapter header;
    private e_2 listener;
    private boolean refreshing;
    private boolean refreshEnabled = true;
    private boolean bounceEnabled = true;
    private boolean topOverScrollEnable = true;
    private boolean bottomOverScrollEnable = true;
    private int mMaxPullDownDistance;
    private int refreshDistance;
    private float offset;
    private ValueAnimator settle;

    public NestedScrollRefreshLoadMoreLayout(Context context) {
        this(context, null);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // With a density of 3, the refresh distance is 192 px and the maximum pull is 480 px.
        refreshDistance = Math.round(64 * density);
        mMaxPullDownDistance = Math.round(160 * density);
    }

    public NestedScrollRefreshLoadMoreLayout R(e_2 listener) {
        this.listener = listener;
        return this;
    }

    public boolean x() {
        return refreshing;
    }

    public void S(boolean enable) {
        refreshEnabled = enable;
    }

    public void U(boolean enable) {
        bounceEnabled = enable;
    }

    public void T(float distance) {
        refreshDistance = Math.max(1, Math.round(distance));
    }

    public void setTopOverScrollEnable(boolean enable) {
        topOverScrollEnable = enable;
    }

    public void setBottomOverScrollEnable(boolean enable) {
        bottomOverScrollEnable = enable;
    }

    private final java.util.List<xn.c_2> pullListeners = new java.util.ArrayList<>();

    /** Adds a listener of the pull's progress (g gets offset / refresh distance). */
    public void h(xn.c_2 pullListener) {
        pullListeners.add(pullListener);
    }

    /** Whether the layout is at rest: not pulled and not refreshing. */
    public boolean p() {
        return offset == 0 && !refreshing;
    }

    /** The layout's state: "refreshing", "pulling" or "idle". */
    public String getCurrentStatus() {
        return refreshing ? "refreshing" : offset > 0 ? "pulling" : "idle";
    }

    /** Drops the pull at once, without settling back. */
    public void L() {
        if (settle != null) {
            settle.cancel();
        }
        setOffset(0);
    }

    /** Stops refreshing at once. */
    public void K() {
        // Unlike H(false), this leaves the offset and the header where they are.
        refreshing = false;
    }

    /** Starts or stops refreshing; stopping lets the header settle back. */
    public void H(boolean refresh) {
        if (refresh == refreshing) {
            return;
        }
        refreshing = refresh;
        if (refresh) {
            settleTo(refreshDistance, false);
            startRefresh();
        } else {
            settleTo(0, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findChildren();
    }

    private void findChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeaderLayoutAdapter) {
                header = (RefreshHeaderLayoutAdapter) child;
            } else if (v0 == null) {
                v0 = child;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (header != null) {
            // the header waits above the content
            header.layout(header.getLeft(), -header.getMeasuredHeight(), header.getRight(), 0);
        }
        applyOffset();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return (axes & SCROLL_AXIS_VERTICAL) != 0 && isEnabled();
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        super.onNestedScrollAccepted(child, target, axes);
        if (settle != null) {
            settle.cancel();
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (dy > 0 && offset > 0 && !refreshing) {
            float taken = Math.min(dy, offset);
            setOffset(offset - taken);
            consumed[1] = Math.round(taken);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (dyUnconsumed < 0 && topOverScrollEnable && !refreshing && (refreshEnabled || bounceEnabled)) {
            // Half the unconsumed upward scroll is added, so an overscroll of -40 px raises the
            // offset by 20, capped at the maximum pull.
            setOffset(Math.min(mMaxPullDownDistance, offset - dyUnconsumed / 2f));
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        if (refreshing || offset == 0) {
            return;
        }
        if (refreshEnabled && offset >= refreshDistance) {
            refreshing = true;
            settleTo(refreshDistance, false);
            startRefresh();
        } else {
            settleTo(0, false);
        }
    }

    private void startRefresh() {
        if (header != null) {
            header.c(RefreshHeaderLayoutAdapter.STATE_REFRESHING, false, false, false);
            header.b();
        }
        if (listener != null) {
            listener.a();
        }
    }

    private void setOffset(float value) {
        offset = value;
        for (xn.c_2 pullListener : pullListeners) {
            pullListener.g(refreshDistance > 0 ? offset / refreshDistance : 0f);
        }
        applyOffset();
        if (header != null && !refreshing) {
            int state = offset <= 0 ? RefreshHeaderLayoutAdapter.STATE_IDLE
                    : offset >= refreshDistance && refreshEnabled ? RefreshHeaderLayoutAdapter.STATE_RELEASE_TO_REFRESH
                    : RefreshHeaderLayoutAdapter.STATE_PULLING;
            header.c(state, false, false, false);
        }
    }

    private void applyOffset() {
        if (v0 != null) {
            v0.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset);
        }
    }

    private void settleTo(float target, final boolean afterRefresh) {
        if (settle != null) {
            settle.cancel();
        }
        settle = ValueAnimator.ofFloat(offset, target);
        settle.setDuration(SETTLE_MILLIS);
        settle.setInterpolator(new DecelerateInterpolator());
        settle.addUpdateListener(a -> {
            offset = (Float) a.getAnimatedValue();
            applyOffset();
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (offset == 0 && header != null) {
                    if (afterRefresh) {
                        header.onRefreshSettled();
                    }
                    header.c(RefreshHeaderLayoutAdapter.STATE_IDLE, false, false, false);
                    header.e();
                }
            }
        });
        settle.start();
    }
}

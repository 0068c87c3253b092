/*
 * ScrollView that hands its touch handling, drawing and overscroll work to an OverScrollDelegate,
 * then reports scroll positions outward. The delegate is called first for each touch and
 * overscroll step, and calls back into the plain ScrollView behaviour through superDraw and
 * superOverScrollBy. overScrollBy stores the vertical range, and onOverScrolled then sends that
 * range with the new scrollY to the owning PullToRefreshScrollView's listener. Overscroll offsets
 * the delegate reports go to an optional ScrollOverListener. setupDelegate must have run before
 * any touch, draw or overscroll call.
 */
package com.android.notes.widget.common.PullToRefresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import vivo.util.VLog;

@TargetApi(9)
public class InternalScrollViewSDK9 extends ScrollView implements OverScrollDelegate.OverScrollable, OverScrollDelegate.OverScrollListener {
    private OverScrollDelegate overScrollDelegate;
    // Last vertical scroll range passed to overScrollBy
    private int maxScrollY = -1;
    private PullToRefreshScrollView pullToRefreshView;
    private ScrollOverListener scrollOverListener;

    interface ScrollOverListener {
        void onScrollOver(int x, int y);
    }

    /**
     * The chained constructors run first, then the refresh view is stored and the delegate is
     * created.
     */
    public InternalScrollViewSDK9(Context context, AttributeSet attrs, PullToRefreshScrollView refreshView) {
        // getStyleableId returns 0 if the internal field can't be read, and a default style
        // attribute of 0 means no theme default style is applied.
        this(context, attrs, ResourceLookup.getStyleableId("scrollViewStyle"));
        this.pullToRefreshView = refreshView;
        setupDelegate(context);
    }

    public InternalScrollViewSDK9(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
        this(context, attrs, ResourceLookup.getStyleableId("scrollViewStyle"));
    }

    public InternalScrollViewSDK9(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    private void setupDelegate(Context context) {
        this.overScrollDelegate = new OverScrollDelegate(this);
        this.overScrollDelegate.setOverScrollListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The delegate gets first claim on the gesture; ScrollView's own interception is asked
        // only when the delegate declines.
        return this.overScrollDelegate.onInterceptTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        // When the delegate consumes the event, ScrollView never sees it, so normal scrolling and
        // fling are skipped for that event.
        if (this.overScrollDelegate.onTouchEvent(event)) {
            res = true;
        } else {
            try {
                res = super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException thrown inside ScrollView's handling is logged and
                // the event is reported as not handled.
                VLog.e("InternalScrollViewSDK9", "onTouchEvent exception:" + e.getMessage());
            }
        }
        return res;
    }

    @Override
    public void draw(Canvas canvas) {
        // All drawing goes through the delegate; superDraw below gives it a way to reach
        // ScrollView's own draw.
        this.overScrollDelegate.draw(canvas);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Saved before delegating so onOverScrolled can send the range along with the new
        // position.
        maxScrollY = scrollRangeY;
        return this.overScrollDelegate.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean isTouchEvent, boolean p4) {
        super.onOverScrolled(scrollX, scrollY, isTouchEvent, p4);
        // The refresh view is set only by the constructor that takes it, and its listener may be
        // null, so the listener is checked on each call.
        if (pullToRefreshView.getScrollViewListener() != null) {
            pullToRefreshView.getScrollViewListener().onScrollChanged(scrollY, maxScrollY);
        }
    }

    @Override
    public void superDraw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean superOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public View getOverScrollableView() {
        return this;
    }

    public OverScrollDelegate getOverScrollDelegate() {
        return this.overScrollDelegate;
    }

    @Override
    public void onOverScrollChanged(int scrollX, int scrollY) {
        if (this.scrollOverListener != null) {
            this.scrollOverListener.onScrollOver(scrollX, scrollY);
        }
    }

    /**
     * A single listener is kept; a later call replaces it, and null stops the callbacks.
     */
    public void setScrollOverDYListener(ScrollOverListener l) {
        this.scrollOverListener = l;
    }
}

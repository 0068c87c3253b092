/*
 * Extends the spring-kit refresh and load-more layout. After each layout it records how much of
 * the container's measured height the view v0 leaves unused, exposed through
 * getChildBottomPadding. It also keeps the listener last passed to R and passes it to the
 * superclass R again whenever the view is reattached to a window.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.notes.utils.LogUtils2;

import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import com.vivo.springkit.nestedScroll.nestedrefresh.e_2;

/**
 * 增加bottom高度的减值
 */
public class BaseNestedScrollRefreshLoadMoreLayout extends NestedScrollRefreshLoadMoreLayout {
    /**
     * Stays 0 until the first successful layout, and keeps its last value if a later computation
     * throws.
     */
    private int childBottomPadding;
    private e_2 mListener;

    public BaseNestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNestedScrollRefreshLoadMoreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        childBottomPadding = 0;
    }

    private void updateChildBottomPadding() {
        try {
            // The cast throws if v0's layout params are not margin params. The catch below logs
            // the failure and leaves the previous value in place.
            ViewGroup.MarginLayoutParams targetParams = (ViewGroup.MarginLayoutParams) v0.getLayoutParams();
            final int tl = getPaddingLeft() + targetParams.leftMargin;
            final int tt = getPaddingTop() + targetParams.topMargin;
            final int tr = tl + v0.getMeasuredWidth();
            final int tb = tt + v0.getMeasuredHeight();
            // v0 is laid out again at the padding plus margin offset with its measured size, so
            // its bottom edge is known for the subtraction below.
            v0.layout(tl, tt, tr, tb);

            final int containWidth = getMeasuredWidth();
            // Example: a container measured at 2000 px with v0 laid out 1800 px tall gives a child
            // bottom padding of 200.
            final int containHeight = getMeasuredHeight();
            final int layoutWidth = tr - tl;
            final int layoutHeight = tb - tt;
            LogUtils2.debug("BaseNestedScrollRefreshLoadMoreLayout",
                    "onLayout: (" + containWidth + ", " + containHeight + "), ("+ layoutWidth + "," + layoutHeight +")");
            // 修正 mChildBottomPadding
            childBottomPadding = containHeight - layoutHeight;
            LogUtils2.debug("BaseNestedScrollRefreshLoadMoreLayout", "mChildBottomPadding: " + childBottomPadding);
        } catch (Exception e) {
            LogUtils2.error("BaseNestedScrollRefreshLoadMoreLayout", "set mChildBottomPadding with exception: " + e);
        }
    }

    @Override
    public NestedScrollRefreshLoadMoreLayout R(e_2 listener) {
        // The listener is kept so it can be registered again when the view is reattached.
        mListener = listener;
        return super.R(listener);
    }

    public int getChildBottomPadding() {
        return childBottomPadding;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the stored listener on each attach. It is skipped when R was never called.
        if (mListener != null) {
            super.R(mListener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // An exception in the superclass layout is logged and swallowed.
            // updateChildBottomPadding is then skipped for this pass.
            super.onLayout(changed, l, t, r, b);
            updateChildBottomPadding();
        } catch (Exception e) {
            LogUtils2.error("BaseNestedScrollRefreshLoadMoreLayout", "onLayout with exception: " + e);
        }
    }
}

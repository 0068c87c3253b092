/*
 * HorizontalScrollView with a switch. When the switch is off, the view neither intercepts nor
 * handles touches, and it measures its child to exactly the available width so that content cannot
 * overflow sideways. The flag is read on the next measure and the next touch; setScrollable itself
 * requests no new layout.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.android.notes.utils.LogUtils2;

/**
 * 水平方向禁止滚动的ScrollView
 * 可以通过 setScrollable 方法来动态设置
 */
public class LockableHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "LockableHorizontalScrol";
    private boolean scrollable = true;

    public LockableHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
                                           int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // When locked, the child's width spec is EXACTLY the parent's spec size minus widthUsed,
        // whatever width the child asks for. The height follows the normal rules, with heightUsed
        // passed as padding.
        if (!scrollable) {
            // 宽度为父宽度减去widthUsed
            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            int widthSize = MeasureSpec.getSize(parentWidthMeasureSpec) - widthUsed;
            final int childWidthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(widthSize,
                            MeasureSpec.EXACTLY);
            final int childHeightMeasureSpec = HorizontalScrollView
                    .getChildMeasureSpec(parentHeightMeasureSpec,
                            heightUsed, lp.height);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        } else {
            super.measureChildWithMargins(
                    child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture to the children instead of starting a scroll.
        if (scrollable) {
            return super.onInterceptTouchEvent(ev);
        }
        // 禁止水平滚动
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            // An IllegalArgumentException from the superclass's size handling is logged here
            // instead of propagating.
            super.onSizeChanged(w, h, oldw, oldh);
        } catch (IllegalArgumentException e) {
            LogUtils2.error(TAG, "onSizeChanged: IllegalArgumentException >> ", e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollable) {
            return super.onTouchEvent(ev);
        }
        // While locked the event goes unhandled, so it passes back up to the parent.
        return false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

}

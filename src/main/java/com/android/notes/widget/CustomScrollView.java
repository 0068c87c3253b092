package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * The scroll view around a note's editor. While a span inside the note is being dragged (an image
 * resized) the view does not take the touch for scrolling; finishDrag() ends that. After the
 * content height changed refreshScrollRange() keeps the scroll position inside the new range. In
 * share preview the whole note is laid out for capture, so the view does not fling.
 */
public class CustomScrollView extends ScrollView {
    private boolean dragging;
    private boolean sharePreview;

    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A drag inside the content starts: the view stops intercepting touches. */
    public void startDrag() {
        dragging = true;
    }

    public void finishDrag() {
        dragging = false;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setIsSharePreview(boolean sharePreview) {
        this.sharePreview = sharePreview;
    }

    /** Clamps the scroll position to the (changed) content height. */
    public void refreshScrollRange() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null) {
            return;
        }
        int max = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
        if (getScrollY() > max) {
            scrollTo(getScrollX(), max);
        }
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !dragging && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        if (!sharePreview) {
            super.fling(velocityY);
        }
    }
}

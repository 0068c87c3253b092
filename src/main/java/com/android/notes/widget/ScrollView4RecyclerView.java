/*
 * Scroll view that keeps touch gestures from its parent while its content overflows, so the
 * content scrolls here instead of the parent taking the gesture.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollView4RecyclerView extends ScrollView {
    public ScrollView4RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView4RecyclerView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * this view is content taller than scrollView
     */
    private  boolean isContentTaller() {
        return getChildHeight() > getMeasuredHeight();
    }

    /**
     * sum of the measured heights of all children
     */
    private int getChildHeight() {
        // An empty view returns 0 and so never claims the gesture. E.g. children of 700 and 500 in
        // a view 1000 high give 1200, which counts as taller.
        int childCount = getChildCount();
        if(childCount == 0) {
            return 0;
        }
        int childHeight = 0;
        for (int i=0; i<getChildCount(); i++){
            childHeight+=getChildAt(i).getMeasuredHeight();
        }
        return childHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(isContentTaller());//将事件分发给孩子not intercept
        return super.dispatchTouchEvent(ev);
    }
}

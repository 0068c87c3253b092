/*
 * Frame layout that claims every touch gesture at interception, so taps, moves and scrolls go to
 * this layout's own touch handling and never reach its children, which still lay out and draw
 * normally.
 */
package com.android.notes.jovifavorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * intercept all the touch events so that the children never receive them.
 */
public class JoviFavoriteFrameLayout extends FrameLayout {
    public JoviFavoriteFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoviFavoriteFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}

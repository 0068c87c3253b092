/*
 * Horizontal scroller that takes a gesture away from its children only when the finger moves
 * mostly sideways, leaving taps and vertical drags to them.
 */
package com.vivo.markable.widget;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class MarkableHorizontalScrollView extends HorizontalScrollView {

    private PointF downPoint = new PointF();
    private PointF currentPoint = new PointF();
    private int touchSlop;

    public MarkableHorizontalScrollView(Context context) {
        super(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        currentPoint.set(ev.getX(), ev.getY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.set(ev.getX(), ev.getY());
                // Passes the down event to the base class so it has the starting point when it
                // later scrolls.
                super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX() - downPoint.x;
                float y = ev.getY() - downPoint.y;
                // Intercepts once the sideways distance passes the touch slop and exceeds 1.2
                // times the vertical distance. With a slop of 16, dx 30 and dy 20 intercept (30 >
                // 24), but dy 26 does not (30 < 31.2).
                if (Math.abs(x) > touchSlop && Math.abs(x) > Math.abs(y) * 1.2f) {
                    return true;
                }
                break;
        }
        return false;
    }
}

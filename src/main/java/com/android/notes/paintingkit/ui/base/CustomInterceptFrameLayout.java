/*
 * Frame layout that takes a drag away from its children in two cases: the finger moves mostly
 * horizontally more than 20 px, or it moves more than 20 px after pressing outside the rectangle
 * reserved for a child list. setChildListViewHeight sets that rectangle to a strip 52 dp wide,
 * starting 6 dp from the top.
 */
package com.android.notes.paintingkit.ui.base;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.notes.utils.DensityUtils2;

public class CustomInterceptFrameLayout extends FrameLayout {
    private float downX;
    private float downY;
    private float downRawX;
    private float downRawY;
    private RectF childRect;

    public CustomInterceptFrameLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CustomInterceptFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // An empty RectF contains no point, so until setChildListViewHeight runs, every drag
        // beyond 20 px is intercepted.
        this.childRect = new RectF();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The cast truncates the raw down position to whole pixels.
                this.downRawX = (int) event.getRawX();
                this.downRawY = (int) event.getRawY();
                this.downX = event.getX();
                this.downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            default:
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(this.downX - event.getX());
                float deltaY = Math.abs(this.downY - event.getY());
                float rawDeltaX = Math.abs(this.downRawX - event.getRawX());
                // Intercept a mainly horizontal drag, or any drag that did not start on the child list.
                if (rawDeltaX > Math.abs(this.downRawY - event.getRawY()) && rawDeltaX > 20.0f) {
                    return true;
                }
                // Local coordinates are used here because childRect is expressed in this layout's
                // own space.
                if ((deltaX > 20.0f || deltaY > 20.0f) && !this.childRect.contains(this.downX, this.downY)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setChildListViewHeight(float height) {
        // E.g. height 300 gives a strip from 6 dp down to 6 dp plus 300 px, and from 0 to 52 dp
        // wide.
        this.childRect = new RectF(0.0f, (float) DensityUtils2.dpToPx(6.0f), (float) DensityUtils2.dpToPx(52.0f), ((float) DensityUtils2.dpToPx(6.0f)) + height);
    }
}

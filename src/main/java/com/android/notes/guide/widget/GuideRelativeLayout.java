/*
 * Overlay layout that, once given a target view group, redirects the touches it handles to that
 * target with coordinates rescaled to the target's size. It records where each gesture starts and
 * takes over a gesture from its children when the movement is mostly horizontal and began outside
 * the target's window rectangle; events that reach onTouchEvent are then dispatched to the target.
 * Without a target it behaves as a plain RelativeLayout.
 */
package com.android.notes.guide.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.notes.utils.LogUtils2;

public class GuideRelativeLayout extends RelativeLayout {

    private ViewGroup mTargetView;
    private float mDownX;
    private float          mDownY;
    /**
     * Target bounds in window coordinates, captured once in setTargetView and not refreshed if the
     * target later moves or resizes.
     */
    private Rect           mTargetRect;
    private int[] mTargetLocation;

    public GuideRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // mTargetRect is assigned together with mTargetView, so past this check it is set.
        if (mTargetView == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // Only DOWN and MOVE are handled here; other actions fall through to the normal
        // interception logic.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX() - mDownX;
                float deltaY = ev.getY() - mDownY;
                // Intercept horizontal moves that started outside the target both horizontally and vertically
                if (Math.abs(deltaX) > Math.abs(deltaY) && ((mDownX < mTargetRect.left || mDownX > mTargetRect.right) && (mDownY < mTargetRect.top || mDownY > mTargetRect.bottom))){
                    return true;
                }

                break;
            default:
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTargetView != null) {

            // Scales by target size over this view's measured size; e.g. with this view at
            // 1080x1920 and the target at 540x960, a touch at (100, 200) becomes (50, 100). The
            // event object itself is modified.
            event.setLocation(event.getX() * mTargetView.getWidth() / getMeasuredWidth(), event.getY() * mTargetView.getHeight() / getMeasuredHeight());
            // The target's result becomes this view's result, so whether later events of the
            // gesture arrive here depends on the target consuming them.
            return mTargetView.dispatchTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setTargetView(ViewGroup targetView) {
        this.mTargetView = targetView;
        mTargetLocation = new int[2];
        // The target must be non-null; its position and size are read now, and before layout its
        // width and height are 0, giving an empty rectangle.
        mTargetView.getLocationInWindow(mTargetLocation);
        mTargetRect = new Rect(mTargetLocation[0],mTargetLocation[1],mTargetLocation[0]+mTargetView.getWidth(),mTargetLocation[1]+mTargetView.getHeight());
        LogUtils2.log("GuideRelativeLayout", "mTargetRect = " + mTargetRect);

    }
}

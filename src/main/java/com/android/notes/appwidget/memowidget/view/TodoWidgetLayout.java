/*
 * A widget root layout that turns a drag into a directional swipe. On the first move after a touch
 * down it classifies the direction and asks the Callback whether that swipe is allowed, then
 * follows the finger by translation until release. A release within the touch slop counts as a
 * click; otherwise an accepted swipe reports its final direction to onSlideEnd. mCurrentState is
 * DEFAULT before classification, STOP after a refusal, or otherwise the locked direction. Every up
 * or cancel resets the state and the translation, and onActive from BBKAnimWidgetBase resets the
 * state as well.
 */
package com.android.notes.appwidget.memowidget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.android.notes.utils.LogUtils2;
import com.vivo.common.widget.BBKAnimWidgetBase;

import widget.AppWidgetUtils;

@RemoteViews.RemoteView
public class TodoWidgetLayout extends RelativeLayout implements BBKAnimWidgetBase {
    private static final String TAG = "MemoNote-TodoWidgetLayout";

    private Callback mCallback;
    private SwipeState mCurrentState = SwipeState.DEFAULT;
    private float mStartX, mStartY;
    private int mTouchSlop;

    public enum SwipeState {
        DEFAULT, STOP, LEFT, UP, RIGHT, DOWN
    }

    public interface Callback {
        boolean canSlide(SwipeState direction, TodoWidgetLayout view);

        void onSlideStart(SwipeState direction);

        void onGiveUpSlide();

        void onSlideEnd(SwipeState direction);
    }

    public TodoWidgetLayout(Context context) {
        this(context, null);
    }

    public TodoWidgetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodoWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TodoWidgetLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(AppWidgetUtils.wrapContext(context), attrs, defStyleAttr, defStyleRes);
        init(getContext());
    }

    private SwipeState getDirection(float currX, float currY, float startX, float startY) {
        SwipeState ret;
        // The dominant axis wins and a tie counts as vertical. A move of dx -30 and dy 10 gives
        // LEFT, and dx 20 with dy -20 gives UP.
        if (Math.abs(currX - startX) > Math.abs(currY - startY)) {
            if (currX > startX) {
                ret = SwipeState.RIGHT;
            } else {
                ret = SwipeState.LEFT;
            }
        } else {
            if (currY > startY) {
                ret = SwipeState.DOWN;
            } else {
                ret = SwipeState.UP;
            }
        }
        LogUtils2.d(TAG, "getDirection: ret = " + ret);
        return ret;
    }

    private void init(Context context) {
        // The platform touch slop in pixels, used at release to tell a tap from a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void onActive(int animTypes, int paramFromAnimType) {
        LogUtils2.d(TAG, "onActive: motions = " + animTypes + ", direction = " + paramFromAnimType);
        // Resetting here stops a gesture that ended without an up or cancel from leaving the
        // layout stuck in STOP or in a locked direction.
        mCurrentState = SwipeState.DEFAULT;
    }

    public void onInactive(int animTypes) {
        LogUtils2.d(TAG, "onInactive: motions = " + animTypes);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view translates itself during the
                // drag, and view-relative coordinates would shift along with it.
                mStartX = event.getRawX();
                mStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once refused, the rest of the gesture is ignored until ACTION_UP or
                // ACTION_CANCEL resets the state.
                if (mCurrentState == SwipeState.STOP) {
                    return false;
                }
                // The direction is fixed on the first move event, with no slop check, and stays
                // the same for the rest of the gesture.
                if (mCurrentState == SwipeState.DEFAULT) {
                    SwipeState direction = getDirection(event.getRawX(), event.getRawY(), mStartX, mStartY);
                    // With no callback set, every direction is accepted.
                    if (mCallback != null && !mCallback.canSlide(direction, this)) {
                        mCurrentState = SwipeState.STOP;
                        mCallback.onGiveUpSlide();
                        return false;
                    }
                    mCurrentState = direction;
                    if (mCallback != null) {
                        mCallback.onSlideStart(mCurrentState);
                    }
                }
                // The view follows the finger on both axes, whatever direction was locked.
                setTranslationX(event.getRawX() - mStartX);
                setTranslationY(event.getRawY() - mStartY);
                break;
            case MotionEvent.ACTION_UP:
                // The click test looks only at total displacement, so a drag that ends back near
                // its start also counts as a click.
                if (Math.abs(event.getRawX() - mStartX) < mTouchSlop && Math.abs(event.getRawY() - mStartY) < mTouchSlop) {
                    // 若滚动距离小于阈值，考虑为单击事件
                    performClick();
                } else {
                    if (mCurrentState != SwipeState.DEFAULT && mCurrentState != SwipeState.STOP && mCallback != null) {
                        // onSlideEnd receives the direction recomputed from the final position,
                        // which can differ from the one passed to onSlideStart.
                        mCallback.onSlideEnd(getDirection(event.getRawX(), event.getRawY(), mStartX, mStartY));
                    }
                }
                setTranslationX(0);
                setTranslationY(0);
                mCurrentState = SwipeState.DEFAULT;
                break;
            case MotionEvent.ACTION_CANCEL:
                setTranslationX(0);
                setTranslationY(0);
                mCurrentState = SwipeState.DEFAULT;
                break;
        }
        // Returning true for ACTION_DOWN is what makes this view receive the rest of the gesture.
        return true;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}

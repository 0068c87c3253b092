/*
 * Relays taps to registered views lying underneath it. The overlay owns the touch stream, and if a
 * press starts inside a visible registered view and ends without moving onto another one, it calls
 * that view's performClick. findPenetrateView does the hit test on down and on each move, and
 * pressedView carries the match between events. The listener hears null whenever a press misses or
 * is abandoned, and hears the clicked view on release. Views must be registered through
 * addPenetrateView before touches arrive.
 */
package com.android.notes.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.ViewPositionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 大长城触摸穿透控件
 * 当手指按下的位置在穿透View注册的区域，则穿透
 * 当手指按下的位置在穿透View注册的区域，但是移动到别的地方，则取消穿透
 */
public class GreatWallView extends View {
    private OnGreatWallClickListener clickListener;

    private final List<View> penetrateViews = new ArrayList<>();

    /**
     * The registered view hit on ACTION_DOWN. It stays set only while every later move still hits
     * that same view, and it is cleared on up, on cancel or on a miss.
     */
    private View pressedView;

    public GreatWallView(Context context) {
        this(context, null);
    }

    public GreatWallView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GreatWallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the first visible registered view whose on-screen box contains the touch, or null.
     * Views are tested in the order they were added, so when views overlap the one added earliest
     * wins.
     */
    private View findPenetrateView(MotionEvent event) {
        Activity topActivity = NotesBaseApplication.getInstance().getTopActivity();
        for (View v : penetrateViews) {
            if (v.getVisibility() != View.VISIBLE) {
                continue;
            }
            // In multi-window mode the box is measured relative to the top activity's decor view,
            // and it is compared with the event's local coordinates shifted down by the status bar
            // height. Otherwise both the box and the touch use absolute screen coordinates.
            if (ScreenUtils.isInMultiWindowMode(topActivity)) {
                View rootView = topActivity.getWindow().getDecorView();
                PointF pointF = ViewPositionUtils.getPointForWindow(v, rootView);
                // A failed position lookup ends the search at once, so views registered after this
                // one are not tested either.
                if (pointF == null) {
                    LogUtils2.warn("GreatWallView", "findPenetrateView: pointForWindow == null");
                    return null;
                }
                //在四个顶点组成的矩形范围内
                RectF displayRect = new RectF(pointF.x, pointF.y, pointF.x + v.getWidth(), pointF.y + v.getHeight());
                if (displayRect.contains(event.getX(), event.getY() + DisplayUtils.getStatusBarHeight(topActivity))) {
                    return v;
                }
            } else {
                final int[] location = new int[2];
                v.getLocationOnScreen(location);
                final int left = location[0];
                final int top = location[1];
                final Rect displayFrame = new Rect(left, top, left + v.getWidth(), top + v.getHeight());
                if (displayFrame.contains((int) event.getRawX(), (int) event.getRawY())) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * 添加穿透View
     *
     * @param v 需要穿透点击的View
     */
    public void addPenetrateView(View v) {
        penetrateViews.add(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressedView = findPenetrateView(event);
                if (pressedView == null) {
                    if (clickListener != null) {
                        clickListener.onGreatWallClick(null);
                    }
                    // Returning false from ACTION_DOWN declines the gesture. This view then
                    // receives no further events of it, and the touch goes to whatever lies below.
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (pressedView == null) {
                    return false;
                }
                // 不在点击范围内
                View view = findPenetrateView(event);
                // Sliding from one registered view onto another also cancels the press; the press
                // does not move over to the new view.
                if (view == null || pressedView != view) {
                    pressedView = null;
                    if (clickListener != null) {
                        clickListener.onGreatWallClick(null);
                    }
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (pressedView == null) {
                    return false;
                }
                // performClick runs before the listener, so the listener is called after the
                // view's own click handling.
                pressedView.performClick();
                if (clickListener != null) {
                    clickListener.onGreatWallClick(pressedView);
                }
                pressedView = null;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                pressedView = null;
                break;
            }
        }

        // The consumed events include ACTION_DOWN on a hit, so the moves and the release of that
        // gesture keep arriving here.
        return true;
    }

    public void setOnGreatWallClickListener(OnGreatWallClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 穿透View点击事件接口
     */
    public interface OnGreatWallClickListener {

        /**
         * 穿透View点击事件回调
         *
         * @param v 触发点击事件的对象
         */
        void onGreatWallClick(View v);
    }
}

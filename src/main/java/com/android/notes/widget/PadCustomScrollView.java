/*
 * Tablet scroll view that lets a multi-finger gesture over the graffiti canvas scroll the page
 * instead of drawing. dispatchTouchEvent records the position of the latest event. setCanvasView
 * installs a listener on the canvas whose handleTuyaTouch decides, event by event, whether to
 * cancel the canvas stroke and switch to scroll mode. Events taken for scrolling are moved to the
 * last recorded position and then run through this view's own intercept and touch handling. The
 * flags below are shared across those callbacks and are all reset on up or cancel.
 */
package com.android.notes.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.internal.R;
import com.android.notes.tuya.AbsAdapterCanvasView;
import com.android.notes.utils.NoteLogger;

import graffiti.TuyaSettings;

/**
 * Pad上支持在涂鸦区域双指滚动的ScrollView
 */
public class PadCustomScrollView extends CustomScrollView {

    private static final String TAG = "PadCustomScrollView";

    /**
     * Canvas this view installed its listener on; releaseCanvasView detaches the listener and
     * clears this field.
     */
    private AbsAdapterCanvasView canvasView;
    /**
     * True while the current gesture is being handled as a scroll rather than as drawing.
     */
    private boolean scrollModel = false;
    /**
     * Caches a true result from onInterceptTouchEvent, so later events in the gesture go straight
     * to onTouchEvent.
     */
    private boolean interceptActive = false;
    /**
     * Set once the canvas has been sent a synthetic cancel in this gesture; the next qualifying
     * second finger then switches to scroll mode.
     */
    private boolean graffitiIntercepted = false;
    private boolean firstPenTouch = false;
    /**
     * Time of the last ACTION_DOWN seen by the listener; a second finger more than 500 ms later is
     * not turned into a scroll.
     */
    private long lastDownTime = SystemClock.elapsedRealtime();
    private boolean onlyPenTuyaEnabled = false;
    /**
     * 记录最近一次分发事件的坐标，用于转交涂鸦事件时的坐标偏移
     */
    private float downX = 0, downY = 0;

    public PadCustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.scrollViewStyle);
    }

    public PadCustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PadCustomScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Removes the listener before dropping the reference, so the canvas stops calling back into
     * this view. When no canvas is set, it only clears the field.
     */
    public void releaseCanvasView() {
        if (canvasView != null) {
            canvasView.setOnScrollModelChangeListener(null);
        }
        canvasView = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stored before the superclass dispatches, so anything called during that dispatch sees
        // this event's position in this view's coordinates.
        downX = ev.getX();
        downY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // aiRootView comes from the superclass. When it claims the event, this view declines to
        // intercept.
        if (aiRootView != null && aiRootView.isInterceptTouch(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCanvasView(AbsAdapterCanvasView canvasView) {
        // Assigned before the null check, so a null argument still clears the field; it is logged
        // and no listener is installed.
        this.canvasView = canvasView;
        if (canvasView == null) {
            NoteLogger.c(TAG, "tuya init fail");
            return;
        }
        canvasView.setOnScrollModelChangeListener(new AbsAdapterCanvasView.ScrollModelChangeListener() {

            // Shifts the event so its location equals the last recorded position. For example, an
            // event at (10,20) with downX,downY of (110,220) is offset by (100,200).
            // onInterceptTouchEvent is asked until it first returns true; after that,
            // interceptActive short-circuits the check. The offset is undone afterwards because
            // the event still belongs to the caller.
            private void dispatchOffsetTouch(MotionEvent e) {
                float deltaX = downX - e.getX();
                float deltaY = downY - e.getY();
                e.offsetLocation(deltaX, deltaY);
                if (interceptActive || (interceptActive = onInterceptTouchEvent(e))) {
                    onTouchEvent(e);
                }
                e.offsetLocation(-deltaX, -deltaY); // 恢复原始坐标
            }

            @Override
            public boolean interceptCancel(MotionEvent e) {
                // 已进行涂鸦拦截时，拦截Cancel事件
                final int action = e.getAction();
                // Returns true only for ACTION_CANCEL, and only once graffitiIntercepted has been
                // set in the current gesture; every other action returns false.
                if ((action & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                return graffitiIntercepted;
            }

            // Returns true when the event is taken for scrolling. A stylus pointer returns false
            // at once. Any case that breaks out of the switch falls through to the final return of
            // scrollModel.
            @Override
            public boolean handleTuyaTouch(MotionEvent ev) {
                try {
                    final int action = ev.getAction() & MotionEvent.ACTION_MASK;
                    // The tool type comes from the pointer that caused this action, so on
                    // ACTION_POINTER_DOWN it describes the new finger. firstPenTouch is rewritten
                    // on every event.
                    int toolType = ev.getToolType(ev.getActionIndex());
                    firstPenTouch = (toolType == MotionEvent.TOOL_TYPE_STYLUS);
                    if (firstPenTouch) {
                        // 手写笔触摸不拦截
                        return false;
                    }
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // The only-pen setting is read again on each down. When it is on, a
                            // non-stylus first touch enters scroll mode immediately and the event
                            // is fed to the scroll.
                            lastDownTime = SystemClock.elapsedRealtime();
                            onlyPenTuyaEnabled = TuyaSettings.getInstance().isOnlyPenGraffitiEnabled();
                            NoteLogger.a(TAG, "isOnlyPenTuyaEnable " + onlyPenTuyaEnabled + " isGraffitiIntercept " + graffitiIntercepted);
                            if (onlyPenTuyaEnabled) {
                                NoteLogger.a(TAG, "isFirstPenTouch " + firstPenTouch);
                                if (!firstPenTouch) {
                                    scrollModel = true;
                                    dispatchOffsetTouch(ev);
                                    return true; // 只笔涂鸦，第一指不是笔，直接本身处理之后返回
                                }
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // A late second finger leaves the switch without changing state. For
                            // example, a down at 1000 ms and a pointer down at 1600 ms give 600 >
                            // 500, so no scroll starts.
                            if (SystemClock.elapsedRealtime() - lastDownTime > 500) {
                                NoteLogger.a(TAG, "multi down is slowly");
                                break;
                            }
                            if (onlyPenTuyaEnabled && firstPenTouch) {
                                NoteLogger.a(TAG, "current is firstPenTouch");
                                break;
                            }
                            // 已处于滚动模式，则继续按照滚动模式处理
                            if (scrollModel) {
                                NoteLogger.a(TAG, "current is srcollmodel");
                                return true;
                            }
                            if (ev.getPointerCount() >= 2) {
                                NoteLogger.a(TAG, "isGraffitiIntercept " + graffitiIntercepted);
                                // On the first qualifying second finger, the canvas gets a
                                // synthetic cancel and then a copy of this event relabelled
                                // ACTION_POINTER_DOWN, and the method returns true. scrollModel
                                // stays false, so a later ACTION_POINTER_DOWN in the same gesture
                                // takes the else branch and starts scrolling.
                                if (!graffitiIntercepted) { // 避免连续执行涂鸦拦截
                                    // 未拦截过，则拦截本次，并执行一次Cancel事件
                                    graffitiIntercepted = true;
                                    long now = SystemClock.uptimeMillis();
                                    // Built with meta state 0 at the current position. Both
                                    // synthetic events come from obtain, so they are recycled
                                    // right after dispatch.
                                    MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, ev.getX(), ev.getY(), 0);
                                    PadCustomScrollView.this.canvasView.dispatchTouchEvent(cancel);
                                    cancel.recycle();
                                    // 添加pointer_down, 控制指头履历
                                    MotionEvent down = MotionEvent.obtain(ev);
                                    down.setAction(MotionEvent.ACTION_POINTER_DOWN);
                                    PadCustomScrollView.this.canvasView.dispatchTouchEvent(down);
                                    down.recycle();
                                    return true;
                                } else {
                                    // 已拦截过，本次进入滚动模式，将事件交给滚动处理
                                    scrollModel = true;
                                    dispatchOffsetTouch(ev);
                                    return true;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // 抬起或取消时，若正在滚动则将事件交给滚动处理
                            NoteLogger.a(TAG, "up or cancel ");
                            // The final event is passed on only when this view actually took over
                            // the scroll, so onTouchEvent sees the end of the gesture. It uses the
                            // same offset-and-restore as dispatchOffsetTouch, without asking
                            // onInterceptTouchEvent again.
                            if (scrollModel && interceptActive) {
                                float deltaX = downX - ev.getX();
                                float deltaY = downY - ev.getY();
                                ev.offsetLocation(deltaX, deltaY);
                                onTouchEvent(ev);
                                ev.offsetLocation(-deltaX, -deltaY); // 恢复原始坐标
                            }
                            // 还原状态，不再拦截
                            onlyPenTuyaEnabled = false;
                            // All flags are cleared here so the next gesture starts from a fresh
                            // state.
                            interceptActive = false;
                            scrollModel = false;
                            firstPenTouch = false;
                            graffitiIntercepted = false;
                            break;
                        default:
                            // Moves and other actions feed the scroll only once scroll mode is on;
                            // otherwise they return false and the canvas keeps them.
                            if (scrollModel) {
                                dispatchOffsetTouch(ev);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // An exception is logged and the event is reported as not taken; the flags
                    // keep whatever values they had.
                    NoteLogger.d(TAG, "initTuyaInterceptListener", e);
                    return false;
                }

                // Cases that break out of the switch report whether scroll mode is active.
                return scrollModel;
            }
        });
    }

}

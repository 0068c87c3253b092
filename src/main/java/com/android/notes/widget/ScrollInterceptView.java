/*
 * Lets finger gestures on a drawing canvas scroll the surrounding layout instead of drawing.
 * initTuyaIntercept registers a listener that the canvas consults for each touch. Stylus touches
 * are left to the canvas. Finger touches that enter scroll model are moved to this view's
 * coordinates and fed through its own onInterceptTouchEvent and onTouchEvent. The flags the
 * listener shares last for one gesture and are all cleared on UP or CANCEL.
 */
package com.android.notes.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.notes.tuya.AbsAdapterCanvasView;
import com.android.notes.utils.LogUtils2;

import t9.TuyaSettings;

public class ScrollInterceptView extends FrameLayout {
    /**
     * Canvas whose touches are filtered; it also receives the synthetic cancel and pointer-down
     * events sent when a second finger lands.
     */
    private AbsAdapterCanvasView canvasView;
    /**
     * True once the current finger gesture counts as scrolling; while it is set, every move is
     * forwarded and the listener reports the touch as scroll.
     */
    private boolean scrollModel = false;
    /**
     * Set once onInterceptTouchEvent accepts a forwarded event; after that, events skip the
     * intercept check and go straight to onTouchEvent, as in normal ViewGroup dispatch.
     */
    private boolean intercepting = false;
    /**
     * Set when a second finger cancelled the canvas stroke; while it holds, isGraffitiCancel
     * reports cancel events as flagged.
     */
    private boolean graffitiIntercept = false;
    private boolean penTouch = false;
    /**
     * Time of the last first-finger down; a second pointer must land within 500 ms of it.
     */
    private long lastDownTime = SystemClock.elapsedRealtime();
    private boolean onlyPenTuyaEnabled = false;
    private float downX = 0;
    private float downY = 0;

    public ScrollInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollInterceptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollInterceptView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded for every event, not just downs, so the value is always the latest position
        // this view has seen in its own space.
        downX = event.getX();
        downY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Registers a listener on the canvas view that decides when its touches are handled as scrolling.
     *
     * @param canvasView the canvasView
     */
    public void initTuyaIntercept(AbsAdapterCanvasView canvasView) {
        this.canvasView = canvasView;
        final AbsAdapterCanvasView canvasView1 = canvasView;
        if (canvasView1 == null) {
            LogUtils2.e("ScrollInterceptView", "tuya init fail");
            return;
        }
        canvasView.setOnScrollModelChangeListener(new AbsAdapterCanvasView.ScrollModelListener() {

            // Shifts the canvas event to the position last seen by dispatchTouchEvent, so this
            // view's handlers get their own coordinates. E.g. a canvas event at (40, 100) with
            // downX/downY at (40, 300) gives offsets (0, 200). The shift is undone afterwards, so
            // the canvas's event is left as it was.
            private void forwardTouch(MotionEvent event) {
                float offsetX = downX - event.getX();
                float offsetY = downY - event.getY();
                event.offsetLocation(offsetX, offsetY);
                // Mirrors ViewGroup dispatch: intercept is asked until it says yes, then
                // onTouchEvent receives the rest of the gesture.
                if (intercepting) {
                    onTouchEvent(event);
                } else {
                    intercepting = onInterceptTouchEvent(event);
                    if (intercepting) {
                        onTouchEvent(event);
                    }
                }
                event.offsetLocation(-offsetX, -offsetY);
            }

            @Override
            public boolean isGraffitiCancel(MotionEvent event) {
                // Only cancel events can be flagged; any other action returns false even while
                // graffitiIntercept is set.
                if ((event.getAction() & MotionEvent.ACTION_MASK)
                        != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
                return graffitiIntercept;
            }

            @Override
            public boolean onScrollModelTouch(MotionEvent event) {
                try {
                    boolean isVerticalScroll = false;
                    int action = event.getAction() & MotionEvent.ACTION_MASK;
                    // stylus touches are left to the canvas
                    penTouch = event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS;
                    if (penTouch) {
                        return false;
                    }
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // With only-pen drawing on, a finger down starts scroll model at once,
                            // so a single finger scrolls. Otherwise one finger draws, and only a
                            // quick second finger can start scrolling.
                            lastDownTime = SystemClock.elapsedRealtime();
                            onlyPenTuyaEnabled = TuyaSettings.getInstance().isOnlyPenTuyaEnable();
                            LogUtils2.d("ScrollInterceptView", "isOnlyPenTuyaEnable "
                                    + onlyPenTuyaEnabled + " isGraffitiIntercept " + graffitiIntercept);
                            if (onlyPenTuyaEnabled) {
                                LogUtils2.d("ScrollInterceptView", "isFirstPenTouch " + penTouch);
                                if (!penTouch) {
                                    scrollModel = true;
                                    forwardTouch(event);
                                    break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            LogUtils2.d("ScrollInterceptView", "up or cancel ");
                            // The final up or cancel is passed on only if this view already took
                            // the gesture, so its handlers see the gesture end. The flags are
                            // reset either way.
                            if (scrollModel && intercepting) {
                                forwardTouch(event);
                            }
                            onlyPenTuyaEnabled = false;
                            intercepting = false;
                            scrollModel = false;
                            penTouch = false;
                            graffitiIntercept = false;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // A second finger more than 500 ms after the first is ignored and the
                            // canvas keeps drawing; e.g. a down at 1000 and a pointer-down at 1600
                            // stop here.
                            if (SystemClock.elapsedRealtime() - lastDownTime > 500) {
                                LogUtils2.d("ScrollInterceptView", "multi down is slowly");
                                break;
                            }
                            if (onlyPenTuyaEnabled && penTouch) {
                                LogUtils2.d("ScrollInterceptView", "current is firstPenTouch");
                                break;
                            }
                            if (scrollModel) {
                                LogUtils2.d("ScrollInterceptView", "current is srcollmodel");
                                isVerticalScroll = true;
                                break;
                            }
                            if (event.getPointerCount() >= 2) {
                                LogUtils2.d("ScrollInterceptView", "isGraffitiIntercept " + graffitiIntercept);
                                // On the first two-finger touch, a cancel timed with uptimeMillis,
                                // the MotionEvent time base, ends the canvas's current stroke. A
                                // copy of this event is then re-sent as a pointer-down so the
                                // canvas sees the second finger. Both obtained events are recycled
                                // after dispatch.
                                if (!graffitiIntercept) {
                                    graffitiIntercept = true;
                                    long now = SystemClock.uptimeMillis();
                                    MotionEvent canvasCancel = MotionEvent.obtain(now, now,
                                            MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), 0);
                                    ScrollInterceptView.this.canvasView.dispatchTouchEvent(canvasCancel);
                                    canvasCancel.recycle();
                                    MotionEvent copyDown = MotionEvent.obtain(event);
                                    copyDown.setAction(MotionEvent.ACTION_POINTER_DOWN);
                                    ScrollInterceptView.this.canvasView.dispatchTouchEvent(copyDown);
                                    copyDown.recycle();
                                    isVerticalScroll = true;
                                } else {
                                    // A pointer-down that arrives while graffitiIntercept is
                                    // already set switches to scroll model and is forwarded; this
                                    // includes the re-sent copy if the canvas routes it back
                                    // through this listener.
                                    scrollModel = true;
                                    forwardTouch(event);
                                    isVerticalScroll = true;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                        default:
                            if (scrollModel) {
                                forwardTouch(event);
                            }
                            break;
                    }
                    final boolean _isVerticalScroll = isVerticalScroll;
                    boolean _scrollModel = scrollModel;
                    // True tells the canvas to treat the touch as scrolling, either for this event
                    // alone (isVerticalScroll) or until the gesture ends (scrollModel).
                    return _isVerticalScroll || _scrollModel;
                } catch (Exception e) {
                    // Any failure is logged, and returning false leaves the touch to the canvas.
                    LogUtils2.e("ScrollInterceptView", "initTuyaInterceptListener", e);
                }
                return false;
            }
        });
    }
}

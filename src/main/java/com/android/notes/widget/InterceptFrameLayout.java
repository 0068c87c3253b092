/*
 * FrameLayout whose touch dispatch first offers each event to a handwriting listener that can
 * swallow it. It then tells an optional dispatch observer about the event and dispatches to the
 * children as usual.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可拦截手写事件，并可监听dispatchTouchEvent事件
 */
public class InterceptFrameLayout extends FrameLayout {

    private OnHandwrittenTouchListener handwrittenTouchListener;
    private OnDispatchTouchEventListener dispatchTouchListener;

    public InterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A true result consumes the event here, so neither the dispatch observer nor any child
        // sees it.
        if (handwrittenTouchListener != null && handwrittenTouchListener.onHandwrittenTouch(this, ev)) {
            return true;
        }
        if (dispatchTouchListener != null) {
            // The observer is told only about events that reach normal dispatch. Its call is not
            // used as a condition, so it cannot change where the event goes.
            dispatchTouchListener.onDispatchTouchEvent(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        this.dispatchTouchListener = listener;
    }

    public void setOnHandwrittenTouchEventListener(OnHandwrittenTouchListener listener) {
        this.handwrittenTouchListener = listener;
    }

    /**
     * 手写事件拦截监听器
     */
    public interface OnHandwrittenTouchListener {
        /**
         * 注意：返回true，则事件不会再往下传递，返回false继续往下传递
         *
         * @return 是否拦截
         */
        boolean onHandwrittenTouch(View v, MotionEvent event);
    }
}

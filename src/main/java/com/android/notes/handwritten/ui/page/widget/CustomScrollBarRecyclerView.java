/*
 * Only touch events drive the scroll bar here: a move enables it, an up or cancel schedules a
 * disable after 200 ms on a shared handler, and a new down or a detach removes that pending
 * disable.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the vertical scroll bar while moving and hides it shortly after the finger is lifted.
 */
public class CustomScrollBarRecyclerView extends RecyclerView {

    private static final int HIDE_SCROLL_BAR_TIME = 200;

    /**
     * Static, so a single handler, created on the thread that first loads the class, serves every
     * instance; each instance removes only its own runnable.
     */
    private static Handler handler = new Handler();
    private Runnable scrollBarHider = new Runnable() {
        @Override
        public void run() {
            setVerticalScrollBarEnabled(false);
        }
    };

    public CustomScrollBarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollBarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so it does not run against a view that is no longer attached.
        handler.removeCallbacks(scrollBarHider);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture cancels the hide left over from the previous one, so the bar is
                // not switched off during the next drag.
                handler.removeCallbacks(scrollBarHider);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                handler.postDelayed(scrollBarHider, HIDE_SCROLL_BAR_TIME);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                setVerticalScrollBarEnabled(true);
                break;
            }
        }
        return super.onTouchEvent(ev);
    }
}

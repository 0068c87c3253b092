/*
 * Gives a RelativeLayout the same touch routing as ScrollableLinearLayout. Listeners are asked in
 * add order to intercept, the first to accept owns the gesture until it ends, and the newest
 * listener gets the intercept and handled callbacks.
 */
package com.android.notes.widget.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import scroll.ScrollableContainer;

import com.android.notes.widget.InterceptTouchListener;

import java.util.ArrayList;

public class ScrollableRelativeLayout extends RelativeLayout implements ScrollableContainer {
    /**
     * Order of this raw list sets intercept priority.
     */
    private ArrayList listeners = new ArrayList();
    /**
     * Set by findInterceptingListener and cleared at gesture end, on removal, or when a new
     * intercept pass begins.
     */
    private InterceptTouchListener activeListener;
    /**
     * Only the most recently added listener receives the onIntercepted and onTouchHandled
     * callbacks.
     */
    private InterceptTouchListener touchListener;

    public ScrollableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * An event with no owner either goes back to the parent (DOWN) or starts a new search for an
     * interceptor; an owned event is forwarded and reported as handled.
     */
    private boolean handleTouchEvent(MotionEvent e) {
        if (this.activeListener == null) {
            return e.getAction() == MotionEvent.ACTION_DOWN ? false : this.findInterceptingListener(e);
        } else {
            this.activeListener.onTouchEvent(this, e);
            int action = e.getAction();
            // 1 is MotionEvent.ACTION_UP and 3 is ACTION_CANCEL; either ends the gesture and frees
            // the owner.
            if (action == 3 || action == 1) {
                this.activeListener = null;
            }

            return true;
        }
    }

    private boolean findInterceptingListener(MotionEvent e) {
        int action = e.getAction();
        if (this.listeners != null) {
            int size = this.listeners.size();

            for (int i = 0; i < size; ++i) {
                InterceptTouchListener l = (InterceptTouchListener) this.listeners.get(i);
                // A CANCEL still runs each listener's intercept check but never assigns an owner.
                if (l.onInterceptTouchEvent(this, e) && action != 3) {
                    this.activeListener = l;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void removeListener(InterceptTouchListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }

        if (this.activeListener == listener) {
            this.activeListener = null;
        }

        if (this.touchListener == listener) {
            this.touchListener = null;
        }

    }

    @Override
    public void addListener(InterceptTouchListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }

        this.listeners.add(listener);
        this.touchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Dropping the owner first keeps a stale listener from claiming a new gesture.
        this.activeListener = null;
        if (this.findInterceptingListener(e)) {
            if (this.touchListener != null) {
                this.touchListener.onIntercepted();
            }

            return true;
        } else {
            return super.onInterceptTouchEvent(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // When a listener handles the event, the parent's onTouchEvent is skipped.
        boolean handled = this.handleTouchEvent(e);
        if (handled) {
            if (this.touchListener != null) {
                this.touchListener.onTouchHandled();
            }

            return true;
        } else {
            return super.onTouchEvent(e);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (this.listeners != null) {
            int size = this.listeners.size();

            for (int i = 0; i < size; ++i) {
                ((InterceptTouchListener) this.listeners.get(i)).onRequestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }

        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}

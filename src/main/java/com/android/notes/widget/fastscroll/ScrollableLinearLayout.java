/*
 * Hands touch gestures to registered InterceptTouchListener objects. onInterceptTouchEvent asks
 * each listener in add order whether it wants the event. The first that accepts becomes the active
 * listener and gets every later event through onTouchEvent until UP or CANCEL. The newest listener
 * is also kept as touchListener and told when an intercept or a handled touch happens.
 * Disallow-intercept requests go to every listener before the parent class sees them.
 */
package com.android.notes.widget.fastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import scroll.ScrollableContainer;

import com.android.notes.utils.LogUtils2;
import com.android.notes.widget.InterceptTouchListener;

import java.util.ArrayList;

public class ScrollableLinearLayout extends LinearLayout implements ScrollableContainer {

    /**
     * Raw list of InterceptTouchListener entries in add order; that order decides who gets the
     * first chance to intercept.
     */
    private ArrayList listeners = new ArrayList();
    /**
     * Owner of the current gesture; cleared on UP or CANCEL, on removal, and at the start of every
     * intercept pass.
     */
    private InterceptTouchListener activeListener;
    /**
     * The last listener added, used only for the onIntercepted and onTouchHandled callbacks.
     */
    private InterceptTouchListener touchListener;

    public ScrollableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With no owner, a DOWN is left to the parent class and any other event triggers one more
     * search for an interceptor. With an owner, the event goes to it, the owner is released after
     * UP or CANCEL, and the event still counts as handled.
     */
    private boolean handleTouchEvent(MotionEvent e) {
        if (this.activeListener == null) {
            return e.getAction() == MotionEvent.ACTION_DOWN ? false : findInterceptingListener(e);
        } else {
            this.activeListener.onTouchEvent(this, e);
            int action = e.getAction();
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                this.activeListener = null;
            }

            return true;
        }
    }

    /**
     * The first listener whose check returns true wins, and those after it are not asked. On
     * CANCEL every listener is still asked, but none is claimed, because the check runs before the
     * action test.
     */
    private boolean findInterceptingListener(MotionEvent e) {
        LogUtils2.log("NotesScrollbar","findInterceptingOnItemTouchListener: " + e.getAction());
        int action = e.getAction();
        if (this.listeners != null) {
            int size = this.listeners.size();

            for (int i = 0; i < size; ++i) {
                InterceptTouchListener l = (InterceptTouchListener) this.listeners.get(i);
                if (l.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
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
        // Resetting first makes each intercept pass start without an owner, so an owner left from
        // an unfinished gesture cannot keep receiving events.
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
        // A handled event skips the parent's touch handling entirely.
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
        // Listeners hear the request before the parent layout does.
        if (this.listeners != null) {
            int size = this.listeners.size();

            for (int i = 0; i < size; ++i) {
                ((InterceptTouchListener) this.listeners.get(i)).onRequestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }

        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}

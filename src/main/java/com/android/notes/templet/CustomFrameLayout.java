/*
 * A FrameLayout that offers touch events to its TouchHandlers, in the order they were added,
 * before normal dispatch. Only events that GestureHelper.detect accepts are offered, and none
 * while paragraph editing is on. The first handler that returns true wins, and every handler after
 * it is made inactive. If none does, EditFocusHelper.clearFocus runs. setIntercept lets the layout
 * take every touch from its children.
 */
package com.android.notes.templet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class CustomFrameLayout extends FrameLayout {
    /**
     * Created on the first addListener. It is null again after release, and handler dispatch is
     * skipped until a handler is added.
     */
    private ArrayList<TouchHandler> listeners;
    private GestureHelper touchDetector;
    private MotionEvent lastEvent;
    private boolean intercepting;
    private boolean paragraphEditing = false;

    public CustomFrameLayout(Context context) {
        this(context, null);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchDetector = new GestureHelper(context);
    }

    public void addListener(TouchHandler listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Makes the given handler active and all others inactive. If it is not in the list, every
     * handler is made inactive and focus is cleared.
     */
    public void selectListener(TouchHandler listener) {
        if (listeners == null) {
            return;
        }
        boolean activeSet = false;
        for (TouchHandler handler : listeners) {
            if (listener == handler) {
                handler.setActive(true);
                activeSet = true;
            } else {
                handler.setActive(false);
            }
        }

        if (!activeSet) {
            EditFocusHelper.clearFocus();
        }
    }

    public boolean isAnyActive() {
        if (listeners != null) {
            for (TouchHandler listener : listeners) {
                if (listener.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Handlers see each event before the children. Only the normal dispatch result is
        // returned.
        dispatchToListeners(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void dispatchToListeners(MotionEvent ev) {
        if (!touchDetector.detect(ev) || paragraphEditing) {
            return;
        }
        if (listeners == null) {
            return;
        }

        boolean handled = false;
        for (TouchHandler handler : listeners) {
            // Once a handler has taken the event, later handlers are not asked and are made
            // inactive. Handlers asked earlier returned false, and their active state is left as
            // it was.
            if (handled) {
                handler.setActive(false);
            } else {
                boolean touch = handler.handleTouch(ev);
                handled = touch || handled;
                if (touch) {
                    lastEvent = ev;
                }
            }
        }

        if (!handled) {
            EditFocusHelper.clearFocus();
        }
    }

    /** The editor goes: the handlers and the last touch are let go. */
    public void release() {
        listeners = null;
        lastEvent = null;
    }

    public void setIsParagraphEdit(boolean isParagraphEditing) {
            this.paragraphEditing = isParagraphEditing;
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While set, every event is taken from the children and goes to this layout's own
        // onTouchEvent.
        if (intercepting) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIntercept(boolean intercept) {
        intercepting = intercept;

    }

    public interface TouchHandler {
        boolean handleTouch (MotionEvent event);
        void setActive(boolean active);
        boolean isActive();
    }
}

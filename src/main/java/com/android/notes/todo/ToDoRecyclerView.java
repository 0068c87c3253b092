/*
 * Filters touch dispatch for the to-do list. On a press it cancels any pending item touch, and it
 * cancels it again once the finger moves past the touch slop. Other code sets the multi-select and
 * item-selected-changed flags through the setters; while set, they make this view consume the rest
 * of the gesture instead of passing it on. ACTION_DOWN resets both flags, so each gesture starts
 * unsuppressed.
 */
package com.android.notes.todo;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.android.notes.todo.view.ToDoTouchListener;
import com.android.notes.utils.LogUtils2;
import com.torviria.widget.recyclerview.VRecyclerView;

public class ToDoRecyclerView extends VRecyclerView {

    private ToDoTouchListener itemTouchCallback;

    private int touchSlop;
    private PointF touchDownPoint = new PointF();

    private boolean enterMultiSelectFlag;
    private boolean enterItemSelectedChangedFlag;

    public ToDoRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
        // Scaled touch slop in pixels; movement beyond it on either axis counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public ToDoRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = true;
        switch (ev.getAction()) {
            // Resets the flags and cancels leftover item touches from the previous gesture, then
            // records the down point for the slop check.
            case MotionEvent.ACTION_DOWN:
                enterMultiSelectFlag = false;//reset
                enterItemSelectedChangedFlag = false;//reset
                if (itemTouchCallback != null) {
                    itemTouchCallback.cancelItemTouch();
                }
                touchDownPoint.x = ev.getX();
                touchDownPoint.y = ev.getY();
                ret = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Checks each axis separately rather than the diagonal distance; with a slop of 8,
                // a 9-pixel move in x alone cancels the item touch.
                if (Math.abs(ev.getX() - touchDownPoint.x) > touchSlop || Math.abs(ev.getY() - touchDownPoint.y) > touchSlop) {
                    if (itemTouchCallback != null) {
                        itemTouchCallback.cancelItemTouch();
                    }
                }
                // Once multi-select is entered, every later move is consumed and not dispatched.
                if (enterMultiSelectFlag) {
                    return true;
                }
                // A move clears this flag, so it only suppresses the up or cancel if it was set
                // after the last move.
                enterItemSelectedChangedFlag = false;
                ret = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Consumes the up or cancel and resets the flag, without passing the event on.
                if (enterMultiSelectFlag) {
                    enterMultiSelectFlag = false;
                    return true;
                }
                LogUtils2.log("ToDoRecyclerView", "mEnterItemSelectedChangedFlag = " + enterItemSelectedChangedFlag);
                if (enterItemSelectedChangedFlag) {
                    enterItemSelectedChangedFlag = false;
                    return true;
                }
                // fall through
            default:
                // Reached by up or cancel when neither flag is set, and by all other actions.
                ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    public boolean getEnterMultiSelectFlag() {
        return enterMultiSelectFlag;
    }

    public void setEnterItemSelectedChangedFlag(boolean enterSingleSelectFlag) {
        this.enterItemSelectedChangedFlag = enterSingleSelectFlag;
    }

    public void setEnterMultiSelectFlag(boolean enterMultiSelectFlag) {
        this.enterMultiSelectFlag = enterMultiSelectFlag;
    }

    public void setItemTouchCallback(ToDoTouchListener itemTouchCallback) {
        this.itemTouchCallback = itemTouchCallback;
    }
}

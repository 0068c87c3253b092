package com.android.notes.todo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class TodoRootView extends ConstraintLayout {
    public interface TouchHelper {
        boolean dispatchTouchEvent(MotionEvent ev);
    }
    public interface TipTouchHelper {
        boolean dispatchTouchEvent(MotionEvent ev);
    }
    private TouchHelper touchHelper;
    private TipTouchHelper tipTouchHelper;

    public TodoRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TodoRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Precedence makes this (touch helper handled) || super: when the touch helper consumes
        // the event, children never receive it. Either way the tip
        // helper sees the handled event too, and the event is reported as handled.
        if (touchHelper != null && touchHelper.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev)) {
            if (tipTouchHelper != null) {
                tipTouchHelper.dispatchTouchEvent(ev);
            }
            return true;
        }
        return false;
    }

    public void setHelper(TouchHelper helper) {
        this.touchHelper = helper;
    }

    public void setTipViewHelper(TipTouchHelper helper) {
        this.tipTouchHelper = helper;
    }
}

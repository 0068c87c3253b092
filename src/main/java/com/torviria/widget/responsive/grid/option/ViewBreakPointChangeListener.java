package com.torviria.widget.responsive.grid.option;

import android.view.View;

/**
 * The listener a grid layout registers for itself: when the window crosses a breakpoint the
 * layout is laid out again on the new grid.
 */
public class ViewBreakPointChangeListener implements BreakPointChangeListener {

    private final View view;

    public ViewBreakPointChangeListener(View view) {
        this.view = view;
    }

    @Override
    public void onBreakPointChange(GridOp gridOp) {
        if (view != null && gridOp != null) {
            view.requestLayout();
        }
    }
}

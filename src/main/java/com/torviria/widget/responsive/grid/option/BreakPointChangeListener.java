package com.torviria.widget.responsive.grid.option;

/**
 * Hears the grid options that apply after the window crossed a breakpoint.
 */
public interface BreakPointChangeListener {
    void onBreakPointChange(GridOp gridOp);
}

/*
 * FrameLayout-based grid container set up the same way as FrameLayoutGrid: same rule, filtering
 * after each measure pass, and it listens to its own breakpoint changes. On a change it stores
 * only the breakpoint level in ScreenMetrics, leaving the grid margin and gutter there untouched,
 * then forwards the GridOp to an optional external listener.
 */
package com.android.notes.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.notes.utils.ScreenMetrics;
import com.torviria.widget.responsive.grid.controller.GridRule;
import com.torviria.widget.responsive.grid.option.GridOp;
import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;

import grid.GridContainer;
import grid.GridContainerImpl;
import grid.GridContainerProvider;

public class LinearlayoutLayoutGrid extends FrameLayout implements GridContainerProvider, BreakPointChangeListener {

    private GridContainerImpl gridContainer = new GridContainerImpl(this);

    private BreakPointChangeListener breakPointChangeListener;

    public LinearlayoutLayoutGrid(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public LinearlayoutLayoutGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        GridRule gridRule = new GridRule.Builder().reference("component").breakPointType(2).build();
        initGridRule(gridRule);
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        // Returning this routes grid callbacks to onBreakPointChange below, which then reaches the
        // external listener.
        return this;
    }

    @Override
    public GridContainer getGridContainer() {
        return this.gridContainer;
    }

    @Override
    public void onBreakPointChange(GridOp gridOp) {
        // Only the level is recorded; margin and gutter keep whatever value another container last
        // stored.
        ScreenMetrics.setBreakPoint(gridOp.getBreakPoint().getLevel());

        if (breakPointChangeListener != null) {
            breakPointChangeListener.onBreakPointChange(gridOp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called after super.onMeasure so the breakpoint is checked again on each measure pass.
        filterBreakPoint(-2,null,null, null);
    }

    public void setBreakPointChangeListener(BreakPointChangeListener breakPointChangeListener) {
        // Replaces any earlier listener; null turns forwarding off.
        this.breakPointChangeListener = breakPointChangeListener;
    }
}

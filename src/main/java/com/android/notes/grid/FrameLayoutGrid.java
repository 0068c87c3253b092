/*
 * FrameLayout that takes part in the responsive grid: it builds a grid rule at construction,
 * reruns breakpoint filtering after every measure pass, and acts as its own breakpoint listener.
 * Each change writes the breakpoint level, grid margin and gutter into the static ScreenMetrics
 * store, then passes the same GridOp to an optional external listener, so code that reads
 * ScreenMetrics sees the new values even when no listener is set.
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

public class FrameLayoutGrid extends FrameLayout implements GridContainerProvider, BreakPointChangeListener {

    /**
     * Grid state bound to this view and returned by getGridContainer.
     */
    private GridContainerImpl gridContainer = new GridContainerImpl(this);

    private BreakPointChangeListener breakPointChangeListener;

    public FrameLayoutGrid(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle to the three-argument constructor, which does the grid setup.
        this(context, attrs,-1);
    }

    public FrameLayoutGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        GridRule gridRule = new GridRule.Builder().reference("component").breakPointType(2).build();
        initGridRule(gridRule);
    }

    /**
     * This view is its own listener. The external listener is reached only through
     * onBreakPointChange.
     */
    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        return this;
    }

    @Override
    public GridContainer getGridContainer() {
        return this.gridContainer;
    }

    @Override
    public void onBreakPointChange(GridOp gridOp) {
        int srcBreakPoint = gridOp.getBreakPoint().getLevel();
        int mG = gridOp.getGridLayout().getMargin();
        int gutterG = gridOp.getGridLayout().getGutter();
        // ScreenMetrics is updated before forwarding, so a listener that reads it sees the values
        // carried by this GridOp.
        ScreenMetrics.setBreakPoint(srcBreakPoint);
        ScreenMetrics.setGridMargin(mG);
        ScreenMetrics.setGridGutter(gutterG);

        // With no external listener set, a change only updates ScreenMetrics.
        if (breakPointChangeListener != null) {
            breakPointChangeListener.onBreakPointChange(gridOp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so filtering happens on every measure pass once this view's
        // measured size is set.
        filterBreakPoint(-2,null,null,null);
    }

    public void setBreakPointChangeListener(BreakPointChangeListener breakPointChangeListener) {
        // Holds a single listener; setting another replaces it, and null stops forwarding.
        this.breakPointChangeListener = breakPointChangeListener;
    }
}

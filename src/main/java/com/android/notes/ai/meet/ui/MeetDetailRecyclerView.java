package com.android.notes.ai.meet.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.responsive.grid.option.BreakPointChangeListener;
import com.torviria.widget.responsive.grid.option.ViewBreakPointChangeListener;

import grid.GridContainer;
import grid.GridContainerImpl;
import grid.GridContainerProvider;

/**
 * The list of a meeting record's items, laid out on the responsive grid. It keeps how far it was
 * scrolled, which the full-screen editor is opened with.
 */
public class MeetDetailRecyclerView extends RecyclerView implements GridContainerProvider {
    private final GridContainerImpl gridDelegate;
    private int scrolledDy;

    public MeetDetailRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridDelegate = new GridContainerImpl(this);
    }

    @Override
    public BreakPointChangeListener getBreakPointChangeListener() {
        return new ViewBreakPointChangeListener(this);
    }

    @Override
    public GridContainer getGridContainer() {
        return gridDelegate;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrolledDy += dy;
    }

    /** The vertical distance scrolled from the top. */
    public int getScrolledDy() {
        return scrolledDy;
    }
}

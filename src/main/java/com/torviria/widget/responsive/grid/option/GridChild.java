package com.torviria.widget.responsive.grid.option;

/**
 * How the children inside a grid container share it: the columns they form, the span of each
 * child and the gutter between them.
 */
public class GridChild {

    private float childColumn;
    private float childSpan;
    private int childGutter;

    public void setChildColumn(float childColumn) {
        this.childColumn = childColumn;
    }

    public void setChildSpan(float childSpan) {
        this.childSpan = childSpan;
    }

    public void setChildGutter(int childGutter) {
        this.childGutter = childGutter;
    }

    @Override
    public String toString() {
        return "GridChild{childColumn=" + childColumn + ", childSpan=" + childSpan + ", childGutter=" + childGutter + "}";
    }
}

package com.torviria.widget.responsive.grid.option;

/**
 * How a grid container places its content: the columns it spans, its offset and order, and
 * whether its width is fixed.
 */
public class GridPair {

    private float span;
    private int offset;
    private int order;
    private boolean fixedWidth;

    public void setSpan(float span) {
        this.span = span;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setFixedWidth(boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    @Override
    public String toString() {
        return "GridPair{span=" + span + ", offset=" + offset + ", order=" + order + ", fixedWidth=" + fixedWidth + "}";
    }
}

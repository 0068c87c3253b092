package com.android.notes.span.adjust;

/**
 * The state an adjustable span is made from: its type, color key, size level, text and index.
 */
public abstract class AdjustableSpanModel {

    protected int type;

    protected int color;

    protected int size = 1;

    protected String text;

    protected boolean activated;

    protected int mIndex;

    public int getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public boolean isActivated() {
        return activated;
    }
}

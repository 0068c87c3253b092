package com.android.notes.span.adjust;

import java.util.ArrayList;

/**
 * Builds an adjustable span from a type, color, size level and text. Each span family supplies
 * its subclass: the span class per type, the order its colors cycle in and its largest level.
 */
public abstract class AdjustableSpanBuilder<B extends AdjustableSpanBuilder> extends AdjustableSpanModel {

    /** Whether the span's bitmaps are resampled before the span is first drawn. */
    protected boolean preResampling;

    protected abstract B self();

    public abstract AdjustableSpan build();

    protected abstract ArrayList<Integer> getColorOrder();

    protected abstract int getMaxLevel();

    public B setType(int type) {
        this.type = type;
        return self();
    }

    public B setColor(int color) {
        this.color = color;
        return self();
    }

    /** The level is kept within 0 and getMaxLevel(). */
    public B setSize(int size) {
        this.size = Math.max(0, Math.min(size, getMaxLevel()));
        return self();
    }

    public B setText(String text) {
        this.text = text;
        return self();
    }

    public B setActivated(boolean activated) {
        this.activated = activated;
        return self();
    }

    public B setIndex(int index) {
        this.mIndex = index;
        return self();
    }

    public B setPreResampling(boolean preResampling) {
        this.preResampling = preResampling;
        return self();
    }

    /** The color after the given one in this family's color order (the first after the last). */
    public int nextColor(int color) {
        ArrayList<Integer> order = getColorOrder();
        if (order == null || order.isEmpty()) {
            return color;
        }
        int index = order.indexOf(color);
        return order.get((index + 1) % order.size());
    }
}

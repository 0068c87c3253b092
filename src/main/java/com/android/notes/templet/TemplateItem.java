package com.android.notes.templet;

import android.graphics.Rect;

/**
 * One part of a template span (a title, a date, a paragraph, a picture) and where it is drawn
 * within the span.
 */
public class TemplateItem {

    private final int position;

    private final Rect bounds;

    public TemplateItem(int position, Rect bounds) {
        this.position = position;
        this.bounds = new Rect(bounds);
    }

    public int getPosition() {
        return position;
    }

    public Rect getBounds() {
        return new Rect(bounds);
    }

    public boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }
}

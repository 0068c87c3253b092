package com.android.notes.utils;

import android.graphics.Rect;

/**
 * The result of working out how an edit text scrolls to a text offset: its scroll target and the
 * rectangle (in its own coordinates) that has to be visible.
 */
public class ScrollInfo {
    public int targetScrollX;
    public int targetScrollY;
    public final Rect visibleRect = new Rect();
}

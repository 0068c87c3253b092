package com.android.notes.utils;

import android.graphics.Rect;

/**
 * A reusable rectangle, so a view can pass one to the framework on every layout without
 * allocating.
 */
public class RectHolder {
    public final Rect rect = new Rect();
}

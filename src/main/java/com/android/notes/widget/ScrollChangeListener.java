package com.android.notes.widget;

import android.view.View;

/**
 * Hears a scroll view scroll: its new and old offsets, its content height and whether the scroll
 * was clamped at an end.
 */
public interface ScrollChangeListener {
    default void onScrollChanged(View v, int l, int t, int oldl, int oldt, int height, boolean clamped) {
    }
}

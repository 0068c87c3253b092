package com.android.notes.utils;

import android.view.View;

import blur.BlurHelper;

/**
 * Hears a nested scroll layout move its content (a drag, an over-scroll, a scroll, the vertical
 * offset); each screen overrides what it follows. It keeps the {@link BlurHelper} that turns these
 * into the blur of the bar above the list.
 */
public abstract class NestedScrollListener {
    private final BlurHelper blurHelper = new BlurHelper();

    public BlurHelper getBlurHelper() {
        return blurHelper;
    }

    /** The content is pulled by dragY px past its edge. */
    public void onDragDistanceChanged(float dragY) {
    }

    /** The content is over-scrolled by this amount. */
    public void onOverScroll(float distance) {
        onOverScrollOffset(distance);
    }

    /** The over-scroll's offset, as the AI creation panel's scrollbar follows it. */
    public void onOverScrollOffset(float offset) {
    }

    public void onVerticalOffsetChanged(float offset) {
    }

    public void onScroll(View target, int dx, int dy, int scrollX, int scrollY) {
    }

    public void onScrollChanged(View target, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
    }

    /** A fling or drag of the content starts. */
    public void onScrollStart() {
    }

    /** The content comes to rest. */
    public void onScrollEnd() {
        onScrollStop();
    }

    public void onScrollStop() {
    }

    /** The content springs back to its place. */
    public void onScrollReset() {
    }
}

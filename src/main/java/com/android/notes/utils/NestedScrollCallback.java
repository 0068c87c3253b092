package com.android.notes.utils;

/**
 * A {@link NestedScrollListener} that hears the content's vertical offset as one scroll value.
 */
public abstract class NestedScrollCallback extends NestedScrollListener {

    /** The content moved; progress is its vertical offset. */
    public void onScrollChanged(float progress) {
    }

    @Override
    public void onVerticalOffsetChanged(float offset) {
        super.onVerticalOffsetChanged(offset);
        onScrollChanged(offset);
    }
}

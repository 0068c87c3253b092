package com.android.notes.span.adjust;

/**
 * A span that must stand on a line of its own: whether it wants a line feed before and after it.
 */
public interface LineFeedAware {

    default boolean startWithLineFeed() {
        return false;
    }

    default boolean endWithLineFeed() {
        return false;
    }
}

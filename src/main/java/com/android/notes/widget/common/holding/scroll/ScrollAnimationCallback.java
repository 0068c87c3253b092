package com.android.notes.widget.common.holding.scroll;

/**
 * Hears each frame of a HoldingScroller animation and its end.
 */
public interface ScrollAnimationCallback {
    void onAnimationUpdate();

    void onAnimationEnd();
}

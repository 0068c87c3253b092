package com.android.notes.utils;

/**
 * A view that plays the press animation of {@link ClickAnimationHelper} on touch; its container
 * cancels the animation of each such child when the panel is hidden.
 */
public interface ClickAnimatable {

    ClickAnimationHelper getClickAnimation();
}

package com.android.notes.span.base;

import cb.Measurable;
import cb.PlaceholderSpan;
import cb.Positionable;

/**
 * An attachment span drawn as a card (an audio clip, a video): it measures and draws its card,
 * has a plain-text form, and takes a new display name and state.
 */
public interface BaseResponse extends Measurable, PlaceholderSpan, Positionable {
    void setDisplayName(String displayName);

    void setState(int state);
}

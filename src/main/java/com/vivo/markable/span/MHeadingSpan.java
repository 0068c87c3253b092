package com.vivo.markable.span;

import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.HeadingSpan;

/**
 * MHeading Span will keep heading data and apply to render heading when require
 *
 */
public class MHeadingSpan extends HeadingSpan implements MarkableSpan {

    /**
     * The level goes unchanged to HeadingSpan; only the marker is added.
     */
    public MHeadingSpan(MarkwonTheme theme, int level) {
        super(theme, level);
    }
}

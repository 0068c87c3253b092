package com.vivo.markable.span;

import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.CodeBlockSpan;

/**
 * MCodeBlock Span will keep code block data and apply to render a code block when require
 *
 */
public class MCodeBlockSpan extends CodeBlockSpan implements MarkableSpan {

    /**
     * All behaviour comes from CodeBlockSpan; this type only adds the marker.
     */
    public MCodeBlockSpan(MarkwonTheme theme) {
        super(theme);
    }
}

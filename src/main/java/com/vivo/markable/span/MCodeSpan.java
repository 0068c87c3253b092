package com.vivo.markable.span;

import io.noties.markwon.core.spans.CodeSpan;

import io.noties.markwon.core.MarkwonTheme;

/**
 * MCode Span will keep code data and apply to render code when require
 *
 */
public class MCodeSpan extends CodeSpan implements MarkableSpan {

    /**
     * All behaviour comes from BaseCodeSpan; only the marker interface is added.
     */
    public MCodeSpan(MarkwonTheme theme) {
        super(theme);
    }
}

package com.vivo.markable.span;

import spans.BaseCodeSpan;

import io.noties.markwon.core.MarkwonTheme;

/**
 * MCode Span will keep code data and apply to render code when require
 *
 */
public class MCodeSpan extends BaseCodeSpan implements MarkableSpan {

    /**
     * All behaviour comes from BaseCodeSpan; only the marker interface is added.
     */
    public MCodeSpan(MarkwonTheme theme) {
        super(theme);
    }
}

package com.vivo.markable.span;

import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.BlockQuoteSpan;

/**
 * MBlockQuote Span will keep blockquote data and apply to render a blockquote when require
 *
 */
public class MBlockQuoteSpan extends BlockQuoteSpan implements MarkableSpan {

    /**
     * Adds only the MarkableSpan marker; drawing stays with BlockQuoteSpan.
     */
    public MBlockQuoteSpan(MarkwonTheme theme) {
        super(theme);
    }
}

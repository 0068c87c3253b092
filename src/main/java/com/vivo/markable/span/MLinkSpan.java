package com.vivo.markable.span;

import io.noties.markwon.LinkResolver;
import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.LinkSpan;

/**
 * MLink Span will keep url text and apply to render a link when require
 *
 */
public class MLinkSpan extends LinkSpan implements MarkableSpan {

    /**
     * The link and resolver go unchanged to LinkSpan, with the MarkableSpan marker added.
     */
    public MLinkSpan(MarkwonTheme theme, String link, LinkResolver linkResolver) {
        super(theme, link, linkResolver);
    }
}

package com.vivo.markable.span;

import io.noties.markwon.core.spans.StrongEmphasisSpan;

/**
 * MStrongEmphasis Span will keep data in strong emphasis node and apply to render the strong emphasis text when require
 *
 */
public class MStrongEmphasisSpan extends StrongEmphasisSpan implements MarkableSpan {
}

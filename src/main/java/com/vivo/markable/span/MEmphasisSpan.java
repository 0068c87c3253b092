package com.vivo.markable.span;

import io.noties.markwon.core.spans.EmphasisSpan;

/**
 * MEmphasis Span will keep emphasis data and apply to render emphasis texts when require
 *
 */
public class MEmphasisSpan extends EmphasisSpan implements MarkableSpan {
}

package com.vivo.markable.span;

import spans.BaseEmphasisSpan;

/**
 * MEmphasis Span will keep emphasis data and apply to render emphasis texts when require
 *
 */
public class MEmphasisSpan extends BaseEmphasisSpan implements MarkableSpan {
}

package com.vivo.markable.span;

import spans.BaseStrongEmphasisSpan;

/**
 * MStrongEmphasis Span will keep data in strong emphasis node and apply to render the strong emphasis text when require
 *
 */
public class MStrongEmphasisSpan extends BaseStrongEmphasisSpan implements MarkableSpan {
}

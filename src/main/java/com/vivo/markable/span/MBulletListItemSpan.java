package com.vivo.markable.span;

import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.BulletListItemSpan;

/**
 * MULList Item Span will keep ul list item data and apply to render a ul list item when require
 *
 */
public class MBulletListItemSpan extends BulletListItemSpan implements MarkableSpan {

    /**
     * The level goes unchanged to BulletListItemSpan; only the marker interface is added.
     */
    public MBulletListItemSpan(MarkwonTheme theme, int level) {
        super(theme, level);
    }
}

/*
 * Markwon's thematic-break span with no changes except that it also carries the MarkableSpan type.
 */
package com.vivo.markable.span;

import androidx.annotation.NonNull;

import io.noties.markwon.core.MarkwonTheme;
import io.noties.markwon.core.spans.ThematicBreakSpan;

public class MThematicBreakSpan extends ThematicBreakSpan implements MarkableSpan {

    public MThematicBreakSpan(@NonNull MarkwonTheme theme) {
        super(theme);
    }
}

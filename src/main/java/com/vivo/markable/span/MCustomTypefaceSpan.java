package com.vivo.markable.span;

import android.graphics.Typeface;

import spans.BaseCustomTypefaceSpan;

/**
 * MCustomTypeface Span will render a text with a custom typeface when require
 *
 */
public class MCustomTypefaceSpan extends BaseCustomTypefaceSpan implements MarkableSpan {

    /**
     * Both arguments go unchanged to BaseCustomTypefaceSpan, with the marker added.
     */
    public MCustomTypefaceSpan(Typeface typeface, boolean isCode) {
        super(typeface, isCode);
    }
}

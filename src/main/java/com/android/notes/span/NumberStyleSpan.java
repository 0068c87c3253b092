package com.android.notes.span;

import android.content.Context;

/**
 * The favorite layout's name for {@link DigitSpan}.
 */
public class NumberStyleSpan extends DigitSpan {

    public NumberStyleSpan(Context context) {
        super(context);
    }
}

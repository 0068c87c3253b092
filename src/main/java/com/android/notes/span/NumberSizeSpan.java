package com.android.notes.span;

import android.content.Context;

/**
 * The favorite layout's name for {@link ScaleSpan}.
 */
public class NumberSizeSpan extends ScaleSpan {

    public NumberSizeSpan(Context context, float proportion) {
        super(context, proportion);
    }
}

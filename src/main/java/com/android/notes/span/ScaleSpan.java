package com.android.notes.span;

import android.content.Context;
import android.text.style.RelativeSizeSpan;

/**
 * Enlarges a run of text (the digits of the favorite cards) by a fixed proportion.
 */
public class ScaleSpan extends RelativeSizeSpan {

    public ScaleSpan(Context context, float proportion) {
        super(proportion);
    }
}

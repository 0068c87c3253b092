/*
 * A foreground-color span that adds nothing beyond its own class.
 */
package com.android.notes.span;

import android.text.style.ForegroundColorSpan;

public class SearchTextHighLightColorSpan extends ForegroundColorSpan {
    public SearchTextHighLightColorSpan(int color) {
        super(color);
    }
}

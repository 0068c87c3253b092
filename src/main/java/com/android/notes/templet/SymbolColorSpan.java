/*
 * Adds nothing to ForegroundColorSpan; it differs only by being its own class.
 */
package com.android.notes.templet;

import android.text.style.ForegroundColorSpan;

/**
 * 符号前景色Span
 */
public class SymbolColorSpan extends ForegroundColorSpan {

    public SymbolColorSpan(int color) {
        super(color);
    }
}

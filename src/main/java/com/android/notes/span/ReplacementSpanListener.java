/*
 * Callback interface that hands a ReplacementSpan to applyTuyaSpan.
 */
package com.android.notes.span;

import android.text.style.ReplacementSpan;

public interface ReplacementSpanListener {
    void applyTuyaSpan(ReplacementSpan replacementSpan);
}

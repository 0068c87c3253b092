/*
 * Foreground color span with an adjustable alpha, opaque (255) by default, applied on top of the
 * span color when text is drawn.
 */
package com.android.notes.span;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class NotesForegroundColorSpan extends ForegroundColorSpan {
    private int alpha;

    public NotesForegroundColorSpan(int color) {
        super(color);
        this.alpha = 255;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        // Must follow super, because setting the paint color also replaces its alpha with the
        // color's own, so the chosen alpha is applied afterwards.
        textPaint.setAlpha(this.alpha);
    }
}

/*
 * Foreground colour span whose drawing sets only the text colour it was built with.
 */
package com.android.notes.recorder.voicetotext.sheet;

import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

public class RecordFontColorSpan extends ForegroundColorSpan {

    private int color;

    public RecordFontColorSpan(int color) {
        super(color);
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(this.color);
    }
}

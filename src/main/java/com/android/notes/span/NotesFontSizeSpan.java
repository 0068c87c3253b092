/*
 * Relative-size text span that keeps its integer size level alongside the scale factor. As a font
 * style it reports type 6 and its level as the style value, and count() also returns 6.
 */
package com.android.notes.span;

import android.text.style.RelativeSizeSpan;

import com.android.notes.span.fontstyle.FontStyleable;

public class NotesFontSizeSpan extends RelativeSizeSpan implements SpanCountProvider, FontStyleable {
    /**
     * Holds the level, not the scale; both constructors overwrite this default of 1.
     */
    private int fontSize = 1;

    public NotesFontSizeSpan(float proportion, int fontSize) {
        super(proportion);
        this.fontSize = fontSize;
    }

    /**
     * A span for a size level: 0 small (0.8), 2 large (1.15), 3 super large (1.54); any other
     * value keeps the normal size (1.0).
     */
    public NotesFontSizeSpan(int fontSize) {
        this(scaleOf(fontSize), fontSize);
    }

    private static float scaleOf(int fontSize) {
        if (fontSize == 0) {
            return 0.8f;
        } else if (fontSize == 2) {
            return 1.15f;
        } else if (fontSize == 3) {
            return 1.54f;
        }
        return 1.0f;
    }

    public int getFontSize() {
        return fontSize;
    }

    @Override
    public int count() {
        return 6;
    }

    @Override
    public int getStyleType() {
        return 6;
    }

    @Override
    public int getStyleValue() {
        return fontSize;
    }

    @Override
    public NotesFontSizeSpan duplicate() {
        // Copies the current scale rather than one derived from the level, so new
        // NotesFontSizeSpan(1.3f, 2) duplicates at 1.3, not 1.15.
        return new NotesFontSizeSpan(getSizeChange(), fontSize);
    }
}

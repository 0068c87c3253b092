/*
 * A style span that, while measuring or drawing, tries to give the paint a typeface built from the
 * default font path with a chosen weight. If no typeface comes back, it falls back to the platform
 * StyleSpan behavior. Bold text uses the weight passed at construction, or LEGACY_W750 when none
 * was passed. All other text uses LEGACY_W500.
 */
package com.android.notes.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.StyleSpan;

import com.android.notes.utils.FontUtils;

public abstract class NotesStyleSpan extends StyleSpan {
    private FontUtils.FontWeight fontWeight;

    public NotesStyleSpan(int style) {
        super(style);
    }

    private boolean applyTypeface(Paint paint, int requestedStyle) {
        Typeface typeface = paint.getTypeface();
        // The paint's existing typeface style is merged in, so text that is already bold or italic
        // stays that way. Bit 1 is Typeface.BOLD and bit 2 is Typeface.ITALIC.
        int style = requestedStyle | (typeface == null ? 0 : typeface.getStyle());
        FontUtils.FontWeight fontWeight = FontUtils.FontWeight.LEGACY_W500;
        if ((style & 1) != 0) {
            fontWeight = this.fontWeight;
            if (fontWeight == null) {
                fontWeight = FontUtils.FontWeight.LEGACY_W750;
            }
        }
        Typeface typefaceForPaint = FontUtils.getTypefaceForPaint(paint, FontUtils.getDefaultFontPath(), fontWeight, (style & 2) != 0, false);
        if (typefaceForPaint == null) {
            return false;
        }
        if ((style & 2) != 0) {
            // The skew is applied only after a typeface was obtained, so the fallback path leaves
            // the paint for super to handle.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typefaceForPaint);
        return true;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Equality checks only the class and style, so two spans with different font weights still
        // compare equal, and hashCode agrees with this.
        StyleSpan styleSpan = (NotesStyleSpan) obj;
        return getStyle() == styleSpan.getStyle();
    }

    public int hashCode() {
        return 31 * getClass().hashCode() + getStyle();
    }

    public NotesStyleSpan(int style, FontUtils.FontWeight fontWeight) {
        this(style);
        this.fontWeight = fontWeight;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        if (!applyTypeface(textPaint, getStyle())) {
            super.updateDrawState(textPaint);
        }
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        if (!applyTypeface(textPaint, getStyle())) {
            super.updateMeasureState(textPaint);
        }
    }
}

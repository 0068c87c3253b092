package com.android.notes.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws a run of digits in the bundled digit face (fonts/NEX3-Medium.ttf), the face the favorite
 * layout loads for its numbers; without that asset the default bold face is used.
 */
public class DigitSpan extends MetricAffectingSpan {
    private static final String DIGIT_FONT = "fonts/NEX3-Medium.ttf";
    private static Typeface sTypeface;

    private final Typeface typeface;

    public DigitSpan(Context context) {
        typeface = getTypeface(context);
    }

    private static synchronized Typeface getTypeface(Context context) {
        if (sTypeface == null) {
            try {
                sTypeface = Typeface.createFromAsset(context.getAssets(), DIGIT_FONT);
            } catch (RuntimeException e) {
                sTypeface = Typeface.DEFAULT_BOLD;
            }
        }
        return sTypeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}

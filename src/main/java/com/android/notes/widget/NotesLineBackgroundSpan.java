package com.android.notes.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.LineBackgroundSpan;
import android.text.style.UpdateAppearance;

/**
 * Marks text just put into a note: its lines get a background in the span's colour, and the
 * text and background fade by their alphas (0..255), which the editor animates.
 */
public class NotesLineBackgroundSpan extends CharacterStyle implements LineBackgroundSpan, UpdateAppearance {
    private final int color;
    private int backgroundAlpha;
    private int textAlpha = 255;

    public NotesLineBackgroundSpan(int color) {
        this.color = color;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setAlpha(paint.getAlpha() * textAlpha / 255);
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline,
            int bottom, CharSequence text, int start, int end, int lineNumber) {
        int oldColor = paint.getColor();
        paint.setColor(Color.argb(backgroundAlpha, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(oldColor);
    }
}

/*
 * Draws text in one color with strike-through; the no-argument constructor takes the color from
 * the checked_words_grey resource. As an UpdateAppearance CharacterStyle, it changes only drawing,
 * not measuring.
 */
package com.android.notes.span.checklist;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import androidx.annotation.ColorInt;

import com.android.notes.NotesApplication;
import com.android.notes.R;

/**
 * @description: make the char strike
 */
public class CheckedStrikeSpan extends CharacterStyle implements UpdateAppearance {

    private final int color;

    public CheckedStrikeSpan() {
        this(NotesApplication.getInstance().getResources().getColor(R.color.checked_words_grey, null));
    }

    public CheckedStrikeSpan(@ColorInt int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(color);
        tp.setStrikeThruText(true);
    }
}

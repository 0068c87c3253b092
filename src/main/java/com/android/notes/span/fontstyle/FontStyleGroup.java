package com.android.notes.span.fontstyle;

import android.text.Spannable;
import android.text.Spanned;
import android.widget.EditText;

import fontconfig.FontStyleConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Marks a piece of the text whose font styles are kept as one set: each style type with its value
 * (a size level, a color). The style spans of the piece can be dropped and set again from the
 * group with {@link #applyStyles}.
 */
public class FontStyleGroup {

    private final Map<Integer, Integer> styles = new LinkedHashMap<>();

    /**
     * @param editText the editor whose text the group is set on (the group keeps no reference)
     */
    public FontStyleGroup(EditText editText) {
    }

    /** Adds a style, or replaces the value of a style type already in the group. */
    public void putStyle(int styleType, int styleValue) {
        styles.put(styleType, styleValue);
    }

    /**
     * Sets a span of each style of the group on [start, end] of text, as the config builds it;
     * styles the config builds no span for are left out.
     */
    public void applyStyles(Spannable text, FontStyleConfig config, int start, int end) {
        if (text == null || start >= end) {
            return;
        }
        for (Map.Entry<Integer, Integer> style : styles.entrySet()) {
            Object span = config.createSpan(style.getKey(), style.getValue());
            if (span != null) {
                text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
    }
}

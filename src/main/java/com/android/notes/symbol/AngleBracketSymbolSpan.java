/*
 * Angle-bracket symbol span. It is a NotesSymbolSpan built with first super argument 1, and it
 * returns a static table of five drawables keyed 0 to 4. applyParams writes per-size metrics into
 * a SpanLayoutParams, reading both mSize and the span's text, because the horizontal value is
 * looked up from the letter. getRepresentation wraps the text in angle brackets, and duplicate
 * rebuilds an instance from the four stored constructor fields.
 */
package com.android.notes.symbol;

import android.text.Spannable;
import android.util.ArrayMap;

import com.android.notes.R;

public class AngleBracketSymbolSpan extends NotesSymbolSpan implements OffsetAdjustable, SymbolSpanStyle {
    /**
     * Every instance shares this table, which the static block fills once. Its keys are autoboxed
     * Integers 0 to 4, so lookups must use Integer keys to match.
     */
    protected static ArrayMap drawableIds;

    static {
        drawableIds = new ArrayMap();
        drawableIds.put(0, R.drawable.symbol_angle_bracket_0);
        drawableIds.put(1, R.drawable.symbol_angle_bracket_1);
        drawableIds.put(2, R.drawable.symbol_angle_bracket_2);
        drawableIds.put(3, R.drawable.symbol_angle_bracket_3);
        drawableIds.put(4, R.drawable.symbol_angle_bracket_4);
    }

    public AngleBracketSymbolSpan(int size, int colorMode, boolean dark, int htmlColor) {
        super(1, size, colorMode, dark, htmlColor);
    }

    @Override
    protected void applyParams(SpanLayoutParams params) {
        float offsetBaseline = 0.0f;
        float leftEdge = 0.0f;
        // Only sizes 0 to 4 are handled; any other mSize matches no case and leaves both values at
        // 0.
        switch (mSize) {
            case 0:
                // The letter lists are tested with String.contains, so the first list holding text
                // as a substring wins. Between them they cover all 26 lowercase letters: "w"
                // misses the first six tests and gets 0.05. Uppercase letters, or a multi-letter
                // text such as "xy", reach the else branch and get 0. text must not be null, since
                // String.contains throws on null.
                if ("abcde gh mnopqrs u z".contains(text)) {
                    offsetBaseline = 0.186f;
                    leftEdge = -0.05f;
                } else if ("l".contains(text)) {
                    offsetBaseline = 0.186f;
                    leftEdge = -0.052f;
                } else if ("i".contains(text)) {
                    offsetBaseline = 0.186f;
                    leftEdge = -0.045f;
                } else if ("f j t".contains(text)) {
                    offsetBaseline = 0.186f;
                    leftEdge = 0.0f;
                } else if ("k v x".contains(text)) {
                    offsetBaseline = 0.186f;
                    leftEdge = 0.0f;
                } else if ("w".contains(text)) {
                    offsetBaseline = 0.186f;
                    leftEdge = 0.05f;
                } else if ("y".contains(text)) {
                    offsetBaseline = 0.186f;
                    leftEdge = 0.03f;
                } else {
                    offsetBaseline = 0.186f;
                    leftEdge = 0.0f;
                }
                break;
            case 1:
                if ("abcde gh mnopqrs u z".contains(text)) {
                    leftEdge = -0.05f;
                } else if ("l".contains(text)) {
                    leftEdge = -0.052f;
                } else if ("i".contains(text)) {
                    leftEdge = -0.045f;
                } else if ("f j t".contains(text)) {
                    leftEdge = 0.0f;
                } else if ("k v x".contains(text)) {
                    leftEdge = 0.0f;
                } else if ("w".contains(text)) {
                    leftEdge = 0.05f;
                } else if ("y".contains(text)) {
                    leftEdge = 0.03f;
                } else {
                    leftEdge = 0.0f;
                }
                // For sizes 1 to 3 the baseline does not depend on the letter, so it is set once
                // after the lookup; size 0 assigns 0.186 in every branch.
                offsetBaseline = 0.182f;
                break;
            case 2:
            case 3:
                if ("abcde gh mnopqrs u z".contains(text)) {
                    leftEdge = -0.05f;
                } else if ("l".contains(text)) {
                    leftEdge = -0.052f;
                } else if ("i".contains(text)) {
                    leftEdge = -0.045f;
                } else if ("f j t".contains(text)) {
                    leftEdge = 0.0f;
                } else if ("k v x".contains(text)) {
                    leftEdge = 0.0f;
                } else if ("w".contains(text)) {
                    leftEdge = 0.05f;
                } else if ("y".contains(text)) {
                    leftEdge = 0.03f;
                } else {
                    leftEdge = 0.0f;
                }
                offsetBaseline = 0.15f;
                break;
            // Size 4 skips the letter lookup and always uses the same pair of values.
            case 4:
                offsetBaseline = 0.186f;
                leftEdge = -0.05f;
                break;
        }
        // Only the second slot (baseline) and third slot (leftEdge) carry values here; every other
        // slot is zero.
        params.setMetrics(0.0f, offsetBaseline, leftEdge, 0.0f, 0, 0, 0, 0);
    }

    @Override
    public AngleBracketSymbolSpan duplicate() {
        return new AngleBracketSymbolSpan(mSize, mColor, mActivated, mIndex);
    }

    @Override
    public String getRepresentation(Spannable spannable, int spanStart) {
        // For text "ab" this returns "<ab>"; the spannable and spanStart arguments are not used.
        return "<" + getText() + ">";
    }

    @Override
    public int getStyleType() {
        return 27;
    }

    @Override
    protected ArrayMap getDrawableIds() {
        return drawableIds;
    }

    @Override
    protected SpanLayoutParams getDefaultParams() {
        return new SpanLayoutParams(2, 0, 4,
                true, false, 2, 2);
    }
}

/*
 * Slash symbol span: five slash drawables keyed 0 to 4, default layout params, and per-size
 * metrics. The horizontal value is looked up from the span's letter, while the baseline depends
 * only on mSize. It uses the same letter table as the angle-bracket span but has its own
 * baselines, and its text form wraps the span text in slashes.
 */
package com.android.notes.symbol;

import android.text.Spannable;
import android.util.ArrayMap;

import com.android.notes.R;

public class SlashSymbolSpan extends NotesSymbolSpan implements OffsetAdjustable, SymbolSpanStyle {
    /**
     * This is static, so all instances share one table, filled once when the class loads.
     */
    protected static ArrayMap drawableIds;

    static {
        drawableIds = new ArrayMap();
        drawableIds.put(0, R.drawable.symbol_slash_0);
        drawableIds.put(1, R.drawable.symbol_slash_1);
        drawableIds.put(2, R.drawable.symbol_slash_2);
        drawableIds.put(3, R.drawable.symbol_slash_3);
        drawableIds.put(4, R.drawable.symbol_slash_4);
    }

    public SlashSymbolSpan(int size, int colorMode, boolean dark, int htmlColor) {
        super(0, size, colorMode, dark, htmlColor);
    }

    @Override
    protected void applyParams(SpanLayoutParams params) {
        float leftEdge = 0.0f;
        float offsetBaseline = 0.0f;
        // Sizes 0 to 3 each run the same letter lookup and then set their own baseline: 0.195,
        // 0.167, 0.124 and 0.129. Any other mSize outside 0 to 4 leaves both values 0.
        switch (mSize) {
            case 0:
                // The first matching substring test wins, so order matters. Text "y" fails the
                // first six tests and gets 0.03, "l" gets -0.052, and "Q" or "xy" match nothing
                // and get 0. String.contains throws on a null text.
                if ("abcde gh mnopqrs u z".contains(text)) {
                    leftEdge = -0.05f;
                } else if ("l".contains(text)) {
                    leftEdge = -0.052f;
                } else if ("i".contains(text)) {
                    leftEdge = -0.045f;
                } else if ("f j t".contains(text)) {
                    // The f j t and k v x groups give the same 0 as the else branch, so for those
                    // letters the result is unchanged by which branch matched.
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
                offsetBaseline = 0.195f;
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
                offsetBaseline = 0.167f;
                break;
            case 2:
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
                offsetBaseline = 0.124f;
                break;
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
                offsetBaseline = 0.129f;
                break;
            // Size 4 ignores the letter and uses the same baseline as size 0.
            case 4:
                leftEdge = -0.05f;
                offsetBaseline = 0.195f;
                break;
        }
        // This uses the same slot layout as the angle-bracket span: baseline in the second slot,
        // leftEdge in the third.
        params.setMetrics(0.0f, offsetBaseline, leftEdge, 0.0f, 0, 0, 0, 0);
    }

    @Override
    public SlashSymbolSpan duplicate() {
        // Passes mSize, mColor, mActivated and mIndex into the size, colorMode, dark and htmlColor
        // parameters, in that order.
        return new SlashSymbolSpan(mSize, mColor, mActivated, mIndex);
    }

    @Override
    public String getRepresentation(Spannable text, int start) {
        // For text "ab" this returns "/ab/".
        return "/" + getText() + "/";
    }

    @Override
    public int getStyleType() {
        return 26;
    }

    @Override
    protected ArrayMap getDrawableIds() {
        return drawableIds;
    }

    @Override
    protected SpanLayoutParams getDefaultParams() {
        // The arguments are identical to the angle-bracket span's.
        return new SpanLayoutParams(2, 0, 4,
                true, false, 2, 2);
    }
}

/*
 * Arrow symbol span with no letter lookup: five arrow drawables keyed 0 to 4 and a baseline offset
 * chosen only by mSize. Its text form is fixed, an em dash (U+2014) followed by >, and ignores its
 * arguments.
 */
package com.android.notes.symbol;

import android.text.Spannable;
import android.util.ArrayMap;

import com.android.notes.R;

public class UnArrowSymbolSpan extends NotesSymbolSpan {
    protected static ArrayMap drawableIds;

    static {
        drawableIds = new ArrayMap();
        drawableIds.put(0, R.drawable.symbol_un_arrow_0);
        drawableIds.put(1, R.drawable.symbol_un_arrow_1);
        drawableIds.put(2, R.drawable.symbol_un_arrow_2);
        drawableIds.put(3, R.drawable.symbol_un_arrow_3);
        drawableIds.put(4, R.drawable.symbol_un_arrow_4);
    }

    public UnArrowSymbolSpan(int size, int colorMode, boolean dark, int htmlColor) {
        super(6, size, colorMode, dark, htmlColor);
    }

    @Override
    protected void applyParams(SpanLayoutParams params) {
        float offsetBaseline = 0.0f;
        // Size 0 gets 0.18 and sizes 1 to 3 share 0.16; size 4, like any unlisted size, keeps 0.
        switch (mSize) {
            case 0:
                offsetBaseline = 0.18f;
                break;
            case 1:
            case 2:
            case 3:
                offsetBaseline = 0.16f;
                break;
            case 4:
                break;
        }
        params.setMetrics(0.0f, offsetBaseline, 0.0f, 0.0f, 0, 0, 0, 0);
    }

    @Override
    public UnArrowSymbolSpan duplicate() {
        return new UnArrowSymbolSpan(mSize, mColor, mActivated, mIndex);
    }

    @Override
    public String getRepresentation(Spannable spannable, int spanStart) {
        return "\u2014" + ">";
    }

    @Override
    public int getStyleType() {
        // Style types differ among the span classes here: 50, 51, 52 and 62 for these letterless
        // spans, and 25 to 29 for the others.
        return 52;
    }

    @Override
    protected ArrayMap getDrawableIds() {
        return drawableIds;
    }

    @Override
    protected SpanLayoutParams getDefaultParams() {
        return new SpanLayoutParams(2, 0, 4,
                false, false, 2, 2);
    }
}

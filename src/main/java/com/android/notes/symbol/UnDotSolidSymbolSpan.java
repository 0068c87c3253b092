/*
 * Solid-dot symbol span: five solid-dot drawables keyed 0 to 4, default layout params and a
 * baseline offset of 0.3 for every size. Its text form is the same SymbolUnDot string that
 * UnDotSymbolSpan returns. The two spans differ in drawables, first super argument (7 versus 4)
 * and style type (62 versus 50).
 */
package com.android.notes.symbol;

import android.text.Spannable;
import android.util.ArrayMap;

import com.android.notes.R;

public class UnDotSolidSymbolSpan extends NotesSymbolSpan {
    protected static ArrayMap drawableIds;

    static {
        drawableIds = new ArrayMap();
        drawableIds.put(0, R.drawable.symbol_un_solid_dot_0);
        drawableIds.put(1, R.drawable.symbol_un_solid_dot_1);
        drawableIds.put(2, R.drawable.symbol_un_solid_dot_2);
        drawableIds.put(3, R.drawable.symbol_un_solid_dot_3);
        drawableIds.put(4, R.drawable.symbol_un_solid_dot_4);
    }

    public UnDotSolidSymbolSpan(int size, int colorMode, boolean dark, int htmlColor) {
        super(7, size, colorMode, dark, htmlColor);
    }

    @Override
    protected void applyParams(SpanLayoutParams params) {
        // There is no switch on mSize, so every size, including values outside 0 to 4, gets the
        // same 0.3 baseline in the second slot.
        float offsetBaseline = 0.3f;
        params.setMetrics(0.0f, offsetBaseline, 0.0f, 0.0f, 0, 0, 0, 0);
    }

    @Override
    public UnDotSolidSymbolSpan duplicate() {
        return new UnDotSolidSymbolSpan(mSize, mColor, mActivated, mIndex);
    }

    @Override
    public String getRepresentation(Spannable spannable, int spanStart) {
        return appContext.getString(R.string.SymbolUnDot);
    }

    @Override
    public int getStyleType() {
        return 62;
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

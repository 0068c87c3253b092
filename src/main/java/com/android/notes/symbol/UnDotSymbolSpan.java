/*
 * Dot symbol span: five dot drawables keyed 0 to 4, default layout params, and a constant 0.3
 * baseline in the second setMetrics slot, whatever mSize is. Its text form is the SymbolUnDot
 * string resource, the same one UnDotSolidSymbolSpan returns. The two are told apart by the first
 * super argument (4 here, 7 there) and by style type (50 versus 62).
 */
package com.android.notes.symbol;

import android.text.Spannable;
import android.util.ArrayMap;

import com.android.notes.R;

public class UnDotSymbolSpan extends NotesSymbolSpan {
    protected static ArrayMap drawableIds;

    static {
        drawableIds = new ArrayMap();
        drawableIds.put(0, R.drawable.symbol_un_dot_0);
        drawableIds.put(1, R.drawable.symbol_un_dot_1);
        drawableIds.put(2, R.drawable.symbol_un_dot_2);
        drawableIds.put(3, R.drawable.symbol_un_dot_3);
        drawableIds.put(4, R.drawable.symbol_un_dot_4);
    }

    public UnDotSymbolSpan(int size, int colorMode, boolean dark, int htmlColor) {
        super(4, size, colorMode, dark, htmlColor);
    }

    @Override
    protected void applyParams(SpanLayoutParams params) {
        float offsetBaseline = 0.3f;
        params.setMetrics(0.0f, offsetBaseline, 0.0f, 0.0f, 0, 0, 0, 0);
    }

    @Override
    public UnDotSymbolSpan duplicate() {
        // Rebuilds from the four stored fields; the metrics applyParams writes do not depend on
        // any of them.
        return new UnDotSymbolSpan(mSize, mColor, mActivated, mIndex);
    }

    @Override
    public String getRepresentation(Spannable spannable, int spanStart) {
        return appContext.getString(R.string.SymbolUnDot);
    }

    @Override
    public int getStyleType() {
        return 50;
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

/*
 * Comma symbol span: five comma drawables keyed 0 to 4, default layout params and a baseline
 * offset. Its text form is the un_comma string resource read through appContext, so it follows
 * whatever that resource resolves to for the current configuration.
 */
package com.android.notes.symbol;

import android.text.Spannable;
import android.util.ArrayMap;

import com.android.notes.R;

public class UnCommaSymbolSpan extends NotesSymbolSpan {
    protected static ArrayMap drawableIds;

    static {
        drawableIds = new ArrayMap();
        drawableIds.put(0, R.drawable.symbol_un_comma_0);
        drawableIds.put(1, R.drawable.symbol_un_comma_1);
        drawableIds.put(2, R.drawable.symbol_un_comma_2);
        drawableIds.put(3, R.drawable.symbol_un_comma_3);
        drawableIds.put(4, R.drawable.symbol_un_comma_4);
    }

    public UnCommaSymbolSpan(int size, int colorMode, boolean dark, int htmlColor) {
        super(5, size, colorMode, dark, htmlColor);
    }

    @Override
    protected void applyParams(SpanLayoutParams params) {
        // 0.3 is the default for every size and only size 3 overrides it to 0, so sizes outside 0
        // to 4 also get 0.3.
        float offsetBaseline = 0.3f;
        switch (mSize) {
            case 3:
                offsetBaseline = 0.0f;
                break;
        }
        params.setMetrics(0.0f, offsetBaseline, 0.0f, 0.0f, 0, 0, 0, 0);
    }

    @Override
    public UnCommaSymbolSpan duplicate() {
        return new UnCommaSymbolSpan(mSize, mColor, mActivated, mIndex);
    }

    @Override
    public String getRepresentation(Spannable spannable, int spanStart) {
        return appContext.getString(R.string.un_comma);
    }

    @Override
    public int getStyleType() {
        return 51;
    }

    @Override
    protected ArrayMap getDrawableIds() {
        return drawableIds;
    }

    @Override
    protected SpanLayoutParams getDefaultParams() {
        // The arguments are the same as the arrow and dot spans', with false in the fourth and
        // fifth positions.
        return new SpanLayoutParams(2, 0, 4,
                false, false, 2, 2);
    }
}

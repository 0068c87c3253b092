/*
 * Frame symbol span: it supplies five frame drawables keyed 0 to 4 and default layout params to
 * NotesSymbolSpan. applyParams sets a single vertical pixel offset, which depends on mSize and on
 * whether FontUtils reports variable-font support. Its text form is the span text itself, with no
 * added characters.
 */
package com.android.notes.symbol;

import android.text.Spannable;
import android.util.ArrayMap;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;

public class FrameSymbolSpan extends NotesSymbolSpan implements OffsetAdjustable, SymbolSpanStyle {
    protected static ArrayMap drawableIds;

    static {
        drawableIds = new ArrayMap();
        drawableIds.put(0, R.drawable.symbol_frame_0);
        drawableIds.put(1, R.drawable.symbol_frame_1);
        drawableIds.put(2, R.drawable.symbol_frame_2);
        drawableIds.put(3, R.drawable.symbol_frame_3);
        drawableIds.put(4, R.drawable.symbol_frame_4);
    }

    public FrameSymbolSpan(int size, int colorMode, boolean dark, int htmlColor) {
        super(2, size, colorMode, dark, htmlColor);
    }

    @Override
    protected void applyParams(SpanLayoutParams params) {
        // This is read on every applyParams call rather than cached, so a change in its result
        // takes effect the next time params are applied.
        boolean checkSupport = FontUtils.isVariableFontSupported();
        int verticalOffset = 0;
        // With variable-font support, sizes 0, 1, 2 and 4 get the dpToPx value of 0.923 and size 3
        // gets that of 2.154. Without support, and for any size outside 0 to 4, the offset stays
        // 0.
        switch (mSize) {
            case 0:
                if (checkSupport) {
                    verticalOffset = DisplayUtils.dpToPx(0.923f);
                } else {
                    verticalOffset = 0;
                }
                break;
            case 1:
                if (checkSupport) {
                    verticalOffset = DisplayUtils.dpToPx(0.923f);
                } else {
                    verticalOffset = 0;
                }
                break;
            case 2:
                if (checkSupport) {
                    verticalOffset = DisplayUtils.dpToPx(0.923f);
                } else {
                    verticalOffset = 0;
                }
                break;
            case 3:
                if (checkSupport) {
                    verticalOffset = DisplayUtils.dpToPx(2.154f);
                } else {
                    verticalOffset = 0;
                }
                break;
            case 4:
                if (checkSupport) {
                    verticalOffset = DisplayUtils.dpToPx(0.923f);
                } else {
                    verticalOffset = 0;
                }
                break;
        }
        // The offset goes into the sixth slot; every fractional slot is zero for this symbol.
        params.setMetrics(0.0f, 0.0f, 0.0f, 0.0f, 0, verticalOffset, 0, 0);
    }

    @Override
    public FrameSymbolSpan duplicate() {
        return new FrameSymbolSpan(mSize, mColor, mActivated, mIndex);
    }

    @Override
    public String getRepresentation(Spannable text, int start) {
        return getText();
    }

    @Override
    public int getStyleType() {
        return 29;
    }

    @Override
    protected ArrayMap getDrawableIds() {
        return drawableIds;
    }

    @Override
    protected SpanLayoutParams getDefaultParams() {
        // The third argument is 5 here, where the sibling spans pass 4; the other arguments match
        // the period span's fourth and fifth, true and true.
        return new SpanLayoutParams(2, 0, 5,
                true, true, 2, 2);
    }
}

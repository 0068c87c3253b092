/*
 * Period symbol span: five period drawables keyed 0 to 4, default layout params, and per-size
 * metrics. The metrics switch between two exclusive modes depending on
 * FontUtils.isVariableFontSupported(). With support, only the pixel offsets (fifth and sixth
 * setMetrics slots) are set and the fractional ones stay 0. Without support, only the fractional
 * ones (first and second slots) are set and the pixel offsets stay 0. Its text form appends a
 * period to the span text.
 */
package com.android.notes.symbol;

import android.text.Spannable;
import android.util.ArrayMap;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;

public class PeriodSymbolSpan extends NotesSymbolSpan implements OffsetAdjustable, SymbolSpanStyle {
    protected static ArrayMap drawableIds;

    static {
        drawableIds = new ArrayMap();
        drawableIds.put(0, R.drawable.symbol_period_0);
        drawableIds.put(1, R.drawable.symbol_period_1);
        drawableIds.put(2, R.drawable.symbol_period_2);
        drawableIds.put(3, R.drawable.symbol_period_3);
        drawableIds.put(4, R.drawable.symbol_period_4);
    }

    public PeriodSymbolSpan(int size, int colorMode, boolean dark, int htmlColor) {
        super(3, size, colorMode, dark, htmlColor);
    }

    @Override
    protected void applyParams(SpanLayoutParams params) {
        // This is queried once per call, so all four decisions in each case use the same answer.
        boolean checkSupport = FontUtils.isVariableFontSupported();
        float leftEdge = 0.0f;
        int horizontalOffset = 0;
        float offsetBaseline = 0.0f;
        int verticalOffset = 0;
        // Sizes outside 0 to 4 match no case and leave every value at 0.
        switch (mSize) {
            case 0:
                if (checkSupport) {
                    leftEdge = 0.0f;
                } else {
                    leftEdge = -0.2f;
                }
                if (checkSupport) {
                    // dpToPx is applied to the positive value and the result is negated, giving a
                    // negative pixel offset.
                    horizontalOffset = -DisplayUtils.dpToPx(9.23f);
                } else {
                    horizontalOffset = 0;
                }

                if (checkSupport) {
                    offsetBaseline = 0.0f;
                } else {
                    offsetBaseline = 0.18f;
                }

                if (checkSupport) {
                    verticalOffset = DisplayUtils.dpToPx(4.31f);
                } else {
                    verticalOffset = 0;
                }
                break;
            // Size 1 follows the pattern of size 0 with smaller magnitudes: -8.61 dp horizontally
            // with support, or leftEdge -0.05 and baseline 0.15 without it.
            case 1:
                if (checkSupport) {
                    leftEdge = 0.0f;
                } else {
                    leftEdge = -0.05f;
                }
                if (checkSupport) {
                    horizontalOffset = -DisplayUtils.dpToPx(8.61f);
                } else {
                    horizontalOffset = 0;
                }

                if (checkSupport) {
                    offsetBaseline = 0.0f;
                } else {
                    offsetBaseline = 0.15f;
                }

                if (checkSupport) {
                    verticalOffset = DisplayUtils.dpToPx(4.31f);
                } else {
                    verticalOffset = 0;
                }
                break;
            // Sizes 2 and 3 never assign leftEdge, so it stays 0 with or without variable-font
            // support.
            case 2:
                if (checkSupport) {
                    horizontalOffset = -DisplayUtils.dpToPx(7.07f);
                } else {
                    horizontalOffset = 0;
                }

                if (checkSupport) {
                    offsetBaseline = 0.0f;
                } else {
                    offsetBaseline = 0.08f;
                }

                if (checkSupport) {
                    verticalOffset = DisplayUtils.dpToPx(4.62f);
                } else {
                    verticalOffset = 0;
                }
                break;
            case 3:
                if (checkSupport) {
                    horizontalOffset = -DisplayUtils.dpToPx(15.38f);
                } else {
                    horizontalOffset = 0;
                }
                if (checkSupport) {
                    offsetBaseline = 0.0f;
                } else {
                    offsetBaseline = 0.1f;
                }

                if (checkSupport) {
                    verticalOffset = DisplayUtils.dpToPx(8.31f);
                } else {
                    verticalOffset = 0;
                }
                break;
            case 4:
                if (checkSupport) {
                    leftEdge = 0.0f;
                } else {
                    leftEdge = -0.2f;
                }
                if (checkSupport) {
                    // Unlike the other sizes, this offset is a raw 1 that is not passed through
                    // dpToPx.
                    horizontalOffset = 1;
                } else {
                    horizontalOffset = 0;
                }
                if (checkSupport) {
                    offsetBaseline = 0.0f;
                } else {
                    offsetBaseline = 0.18f;
                }

                if (checkSupport) {
                    verticalOffset = DisplayUtils.dpToPx(4.31f);
                } else {
                    verticalOffset = 0;
                }
                break;
        }
        // leftEdge fills the first slot here, while the angle-bracket and slash spans put their
        // leftEdge into the third. For example, size 0 without support yields (-0.2, 0.18, 0, 0,
        // 0, 0, 0, 0).
        params.setMetrics(leftEdge, offsetBaseline, 0.0f, 0.0f, horizontalOffset, verticalOffset, 0, 0);
    }

    @Override
    public PeriodSymbolSpan duplicate() {
        return new PeriodSymbolSpan(mSize, mColor, mActivated, mIndex);
    }

    @Override
    public String getRepresentation(Spannable text, int start) {
        // For text "3" this returns "3."; the arguments are not used.
        return getText() + ".";
    }

    @Override
    public int getStyleType() {
        return 28;
    }

    @Override
    protected ArrayMap getDrawableIds() {
        return drawableIds;
    }

    @Override
    protected SpanLayoutParams getDefaultParams() {
        // The second argument 1 and sixth argument 0 differ from every sibling span, which pass 0
        // and 2.
        return new SpanLayoutParams(2, 1, 4,
                true, true, 0, 2);
    }
}

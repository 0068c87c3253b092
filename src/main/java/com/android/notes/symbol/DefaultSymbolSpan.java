/*
 * Fallback symbol span: every size key 0 to 4 maps to the same no_supported_symbol drawable, and
 * its text form is "#". Unlike the other symbol spans here, its first super argument is -1. It
 * keeps an AdjustableSpan.SpanAttribute, which duplicate passes back into a new instance.
 */
package com.android.notes.symbol;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.util.ArrayMap;

import com.android.notes.R;
import com.android.notes.span.adjust.AdjustableSpan;

import drawable.DrawableSpanSource;

public class DefaultSymbolSpan extends NotesSymbolSpan implements DrawableSpanSource {
    protected static ArrayMap drawableIds;

    static {
        drawableIds = new ArrayMap();
        drawableIds.put(0, R.drawable.no_supported_symbol);
        drawableIds.put(1, R.drawable.no_supported_symbol);
        drawableIds.put(2, R.drawable.no_supported_symbol);
        drawableIds.put(3, R.drawable.no_supported_symbol);
        drawableIds.put(4, R.drawable.no_supported_symbol);
    }

    public DefaultSymbolSpan(AdjustableSpan.SpanAttribute spanAttribute) {
        // Size 1, the FeatureConfig color key, false and 0 are fixed, so only the attribute varies
        // between instances.
        super(-1, 1, FeatureConfig.DEFAULT_SYMBOL_COLOR.getKeyInt(), false, 0);
        setOriginAttribute(spanAttribute);
    }

    @Override
    protected void applyParams(SpanLayoutParams params) {
        params.setMetrics(0.0f, 0.2f, 0.0f, 0.0f, 0, 0, 0, 0);
    }

    @Override
    public DefaultSymbolSpan duplicate() {
        return new DefaultSymbolSpan(getOriginAttribute());
    }

    @Override
    public String getRepresentation(Spannable spannable, int spanStart) {
        return "#";
    }

    @Override
    public int getStyleType() {
        return 25;
    }

    @Override
    protected Drawable createDrawable(int symbolType, int htmlColor) {
        // The lookup key is htmlColor, not symbolType, and it must be one of 0 to 4. For any other
        // key, get returns null and unboxing that Integer throws.
        Drawable drawable = appContext.getDrawable((Integer) getDrawableIds().get(htmlColor));
        // A Drawable's bounds start empty, so it would draw nothing without this call; intrinsic
        // size keeps the resource's own dimensions.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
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

/*
 * Draws the default divider as a dashed line with a fixed medium size and the default color,
 * remembering the span attribute it was created from. drawContent centres the line in the row,
 * applies a size-based vertical offset and dims it while an AI operation is running; duplicate
 * rebuilds the span from the stored origin attribute.
 */
package com.android.notes.span.divider;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.android.notes.span.adjust.AdjustableSpan;
import com.android.notes.utils.DisplayUtils;

import drawable.DrawableSpanSource;

public class DefaultDividerSpan extends NotesDividerSpan implements DrawableSpanSource {

    private static final String TAG = "DefaultDividerSpan";

    private Paint mPaint;
    /**
     * Loaded once with the class from the inherited static context; used as the stroke width and
     * as the height subtracted when centring.
     */
    private static int sHeight = sContext.getResources().getDimensionPixelSize(2131165548);

    @Override
    public DefaultDividerSpan duplicate() {
        // Only the origin attribute is carried over; type, size and color are reset by the
        // constructor to their fixed defaults.
        return new DefaultDividerSpan(getOriginAttribute());
    }

    /**
     * sourceSpanAttr may be null, as when DividerSpanManager parses a payload of type -1.
     */
    public DefaultDividerSpan(AdjustableSpan.SpanAttribute sourceSpanAttr) {
        mType = -1;
        mSize = DividerSize.M;
        mColor = DividerColor.DEFAULT.getKeyInt();
        measure();
        // The origin attribute is stored after measure(), so measurement runs before it is set.
        setOriginAttribute(sourceSpanAttr);
    }

    @Override
    public void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                            Paint paint) {
        int space = (bottom - top - sHeight) / 2;
        int heightStyle = DividerStyleMapping.getTranslationY(-1, mSize);
        // The alpha is set on every draw because the paint is shared: 0x40 (64 of 255, about a
        // quarter opacity) while mIsAIExecute is true, full 0xff otherwise, so a dimmed state
        // never lingers.
        mPaint.setAlpha(mIsAIExecute ? 0x40 : 0xff);
        canvas.save();
        // The offset comes from the style mapping for type -1 and the current size, and restore
        // undoes it after the line is drawn.
        canvas.translate(0, heightStyle);
        canvas.drawLine(0, top + space, getWidth(),  top + space, mPaint);
        canvas.restore();
    }

    @Override
    public int getStyleType() {
        return 14;
    }

    @Override
    protected void initPaint(int color) {
        mPaint = new Paint();
        // The color argument is not used; the stroke always takes the default divider color.
        int keyInt = DividerColor.DEFAULT.getColorInt();
        DashPathEffect effect = new DashPathEffect(new float[]{DisplayUtils.dpToPx(5.0F),
                DisplayUtils.dpToPx(3.0F)}, 0);
        mPaint.setPathEffect(effect);
        mPaint.setColor(keyInt);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(sHeight);
        mPaint.setAntiAlias(true);
    }

}

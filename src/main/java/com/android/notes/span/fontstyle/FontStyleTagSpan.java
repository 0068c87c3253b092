package com.android.notes.span.fontstyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.android.notes.span.NotesBackgroundColorSpan;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.DensityUtils;

/**
 * The tag of one of the font styles 31 to 35 (the styles the style button drags onto a range): a
 * background fill of bgColor with corners of cornerType dp behind the range (none when bgColor is
 * 0), and the tag color the style button shows for it. Its tag type is its style type.
 */
public class FontStyleTagSpan extends NotesBackgroundColorSpan {

    private final int styleType;
    private int tagColor;

    public FontStyleTagSpan(int bgColor, int cornerType, int styleType) {
        this(bgColor, cornerType, styleType, bgColor);
    }

    public FontStyleTagSpan(int bgColor, int cornerType, int styleType, int tagColor) {
        super(bgColor);
        this.cornerType = cornerType;
        this.styleType = styleType;
        this.tagColor = tagColor;
        this.mode = 0;
    }

    @Override
    public int getStyleType() {
        return styleType;
    }

    @Override
    public int getTagType() {
        return styleType;
    }

    @Override
    public int getTagColor() {
        return tagColor;
    }

    @Override
    public void setTagColor(int color) {
        this.tagColor = color;
    }

    @Override
    public Class getSupportedStyle() {
        return FontStyleTagSpan.class;
    }

    @Override
    public void drawSpan(Canvas canvas, TextPaint textPaint, Paint paint, float left, float right,
                         float y, float lineHeight, float baseline, int step, int lineCount,
                         int marginLeft, int marginRight, boolean isLtrContext, boolean drawSecondLine) {
        if (!isFontStyleEnabled() || bgColor == 0) {
            return;
        }
        paint.setColor(ColorTable.getColor(bgColor));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        float radius = DensityUtils.getCornerRadius(AppContextHolder.get().getApplicationContext(), cornerType);
        canvas.drawRoundRect(new RectF(left, y + baselineOffset * 0.5f, right, baseline), radius, radius, paint);
    }

    @Override
    public FontStyleTagSpan duplicate() {
        FontStyleTagSpan span = new FontStyleTagSpan(bgColor, cornerType, styleType, tagColor);
        span.setTag(tag);
        return span;
    }
}

/*
 * Draws a single solid divider line as a filled rectangle whose thickness depends on the size
 * index, and paints GRAY keys in BLACK. initMetrics picks the thickness and initPaint the color.
 * drawContent places the rectangle, stores it in mVisibleBounds and draws it shifted by the LINE
 * offset from DividerStyleMapping.
 */
package com.android.notes.span.divider;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.notes.span.adjust.SpanColorOption;

/**
 * 单线分割线
 *
 */
public class LineDividerSpan extends NotesDividerSpan {
    private static final String TAG = "LineDividerSpan";
    /**
     * Holds the line thickness for size indexes 0, 1 and 2.
     */
    private static int[] sLineHeights = new int[3];
    static {
        sLineHeights[0] = sContext.getResources().getDimensionPixelSize(2131165544);
        sLineHeights[1] = sContext.getResources().getDimensionPixelSize(2131165545);
        sLineHeights[2] = sContext.getResources().getDimensionPixelSize(2131165546);
    }
    /**
     * A fixed height used only to place the line vertically; the rectangle actually drawn is
     * mLineHeight tall.
     */
    private static int sHeight = sContext.getResources().getDimensionPixelSize(2131165547);
    private int mLineHeight;
    private Paint mPaint;

    public LineDividerSpan(int size, int color, boolean activated) {
        mType = DividerType.LINE;
        mSize = size;
        mColor = color;
        mActivated = activated;
        measure();
    }

    protected LineDividerSpan() {
        this(1, DividerColor.RED.getKeyInt(), false);
    }

    @Override
    protected void initPaint(int type) {
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // The argument is resolved as a color key, so unknown keys become GRAY and are therefore
        // drawn in BLACK.
        SpanColorOption colorStyle = DividerStyleMapping.getColorStyle(type);
        int color;
        if (colorStyle.equals(DividerColor.GRAY)) {
            // 灰色分割线用黑色绘制
            color = DividerColor.BLACK.getColorInt();
        } else {
            color = colorStyle.getColorInt();
        }
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void initMetrics(int size) {
        // The size must be 0, 1 or 2 to index sLineHeights.
        mLineHeight = sLineHeights[size];
    }
    @Override
    public void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int baseline, int bottom, Paint paint) {
        // Alpha is set again on each draw because setColor in initPaint replaces it; during AI
        // execution the line draws at 64.
        mPaint.setAlpha(mIsAIExecute ? 64 : 255);

        // The rectangle's top is where a band sHeight tall would be centered, and it extends
        // mLineHeight down from there.
        int offset = (bottom - top - sHeight) / 2;
        mVisibleBounds.set(0, top + offset, getWidth(), top + offset + mLineHeight);
        // Only size 0 has an offset (1dp); for sizes 1 and 2 this is 0. mVisibleBounds keeps the
        // position before the shift.
        int translationY = DividerStyleMapping.getTranslationY(DividerType.LINE, mSize);
        canvas.save();
        canvas.translate(0, translationY);
        canvas.drawRect(mVisibleBounds, mPaint);
        canvas.restore();
    }

    @Override
    public LineDividerSpan duplicate() {
        // Only size, color key and activation are copied.
        return new LineDividerSpan(mSize, mColor, mActivated);
    }

    @Override
    public int getStyleType() {
        return 13;
    }
}

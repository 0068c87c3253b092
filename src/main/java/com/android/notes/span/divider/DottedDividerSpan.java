/*
 * Draws a divider as a row of evenly spaced filled circles. The circle radius and the number of
 * dots are chosen by the size index (0, 1 or 2). The constructor stores type, size, color key and
 * activation, then calls measure(). initMetrics and initPaint fill the per-instance radius, count
 * and paint that drawContent reads. Each draw spreads the dots so the first starts at the left
 * edge and the last ends at getWidth(), and records the dots' band in mVisibleBounds.
 */
package com.android.notes.span.divider;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.notes.span.adjust.SpanColorOption;

/**
 * 虚线分割线
 *
 */
public class DottedDividerSpan  extends NotesDividerSpan {
    private static final String TAG = "DottedDividerSpan";
    /**
     * 存放每种大小分割线的圆点半径
     */
    private static int[] sDottedCircleRadius = new int[3];

    static {
        sDottedCircleRadius[0] = sContext.getResources().getDimensionPixelSize(2131165573);
        sDottedCircleRadius[1] = sContext.getResources().getDimensionPixelSize(2131165574);
        sDottedCircleRadius[2] = sContext.getResources().getDimensionPixelSize(2131165575);
    }

    /**
     * 存放每种大小分割线的圆点个数
     */
    private static int[] sDottedCircleTotalCounts = new int[3];

    static {
        // Smaller sizes pack in more dots: 41, 25 and 18 for size indexes 0, 1 and 2.
        sDottedCircleTotalCounts[0] = 41;
        sDottedCircleTotalCounts[1] = 25;
        sDottedCircleTotalCounts[2] = 18;
    }

    private int mDottedCircleRadius;
    private int mDottedWidth;
    private int mDottedCircleTotalCounts;
    private Paint mPaint;

    public DottedDividerSpan(int size, int color, boolean activated) {
        mType = DividerType.DOTTED;
        mSize = size;
        mColor = color;
        mActivated = activated;
        measure();
    }

    protected DottedDividerSpan() {
        // The defaults are size 1, the RED key and not activated.
        this(1, DividerColor.RED.getKeyInt(), false);
    }

    @Override
    protected void initPaint(int type) {
        if (mPaint == null) {
            mPaint = new Paint();
        }
        // The argument is resolved as a color key, so unknown keys draw in GRAY. The existing
        // Paint is reused when this is called again.
        SpanColorOption colorStyle = DividerStyleMapping.getColorStyle(type);
        int color = colorStyle.getColorInt();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void initMetrics(int size) {
        // The size indexes both static arrays, so it must be 0, 1 or 2.
        mDottedCircleRadius = sDottedCircleRadius[size];
        mDottedWidth = mDottedCircleRadius * 2;
        mDottedCircleTotalCounts = sDottedCircleTotalCounts[size];
    }

    @Override
    public int getStyleType() {
        return 63;
    }

    @Override
    public void drawContent(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Alpha is set again on every draw because setColor in initPaint replaces it; during AI
        // execution the dots draw at 64 of 255.
        mPaint.setAlpha(mIsAIExecute ? 64 : 255);

        int lineWidths = getWidth();
        // The gap is the width left after all dot diameters, divided over count minus 1 gaps.
        // Example: width 300, radius 2 and 41 dots give (300 - 164) / 40 = 3.4, so dot 40 is
        // centered at 296 + 2 = 298 and ends at 300.
        float mDiffInternal = (lineWidths - mDottedWidth * mDottedCircleTotalCounts) * 1.0f / (mDottedCircleTotalCounts - 1);

        float centerY = (top + bottom) * 1.0f / 2;
        // 打点
        for (int i = 0; i < mDottedCircleTotalCounts; i++) {
            float circleCenterX = (mDottedWidth + mDiffInternal) * i;
            canvas.drawCircle(circleCenterX + mDottedCircleRadius, centerY, mDottedCircleRadius, mPaint);
        }
        // The visible bounds are a band one dot diameter high, centered between top and bottom.
        int offset = (bottom - top - mDottedWidth) / 2;
        mVisibleBounds.set(0, top + offset, getWidth(), top + offset + mDottedWidth);
    }

    @Override
    public DottedDividerSpan duplicate() {
        // Only size, color key and activation are copied, and the copy's constructor measures it
        // again.
        return new DottedDividerSpan(mSize, mColor, mActivated);
    }

}

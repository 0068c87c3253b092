/*
 * ShadowLayout that can draw a highlight over its content: a rounded outline around the padded
 * content area and a small filled bar against that area's start-padding edge, centred vertically.
 * onMeasure recomputes both rectangles from the measured size and padding. dispatchDraw paints
 * them over the children while highlighted is set. setHighlighted flips the flag and asks for a
 * redraw. The colour and sizes are read from resources once, at construction.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.notes.utils.DisplayUtils;

public class PadShadowLayout extends ShadowLayout {

    private RectF fillRect;
    private boolean highlighted;
    private Paint paint;
    private RectF contentRect;
    private float strokeWidth;
    private float highlightWidth;
    private float highlightHeight;

    public PadShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context);
    }

    public PadShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context);
    }

    private void initStyle(Context context) {
        // One paint serves both the outline and the bar; dispatchDraw sets its style and width
        // before each shape.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getColor(2131100535));
        // getDimensionPixelOffset returns whole pixels, which are stored here as floats.
        strokeWidth = context.getResources().getDimensionPixelOffset(2131166315);
        highlightWidth = context.getResources().getDimensionPixelOffset(2131166314);
        highlightHeight = context.getResources().getDimensionPixelOffset(2131166313);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super so the highlight sits on top of the children. contentRect and fillRect
        // are assigned only in onMeasure, so drawing depends on a measure pass having run.
        if (highlighted) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawRoundRect(contentRect, getRoundRadius(), getRoundRadius(), paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(fillRect, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The start padding is used as the left x coordinate, and the end padding is subtracted
        // from the right.
        int left = getPaddingStart();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingEnd();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        Rect rect = new Rect(left, top, right, bottom);
        contentRect = new RectF(rect);

        // The bar size is already in pixels.
        int fillRectWidth = (int) highlightWidth;
        int fillRectHeight = (int) highlightHeight;
        // Centres the bar within the content area. For example, top 10, bottom 110 and height 40
        // give (10+110-40)/2 = 40, so the bar spans 40 to 80. Integer division rounds an odd
        // remainder down.
        int fillRectTop = (top + bottom - fillRectHeight) / 2;
        Rect fillRect = new Rect(left, fillRectTop, left + fillRectWidth, fillRectTop + fillRectHeight);
        this.fillRect = new RectF(fillRect);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // invalidate schedules a redraw so dispatchDraw picks up the new flag.
        invalidate();
    }
}

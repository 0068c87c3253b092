/*
 * Paints a filled circle in the largest square that fits inside the padding, anchored at the start
 * and top padding, and optionally strokes a border at the same radius. The border is inset by half
 * its width so the stroke stays inside that square. The fill color comes from the circle_color
 * attribute or setColor. The border color starts at the night variant until setIsNightMode chooses
 * between the two color resources.
 */
package com.vivo.penengine.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;

/**
 * @description 自定义圆形视图
 */
public class CircleView extends View {
    /**
     * Converted with dp2px once in the constructor to give the border paint's stroke width.
     */
    private static final float DEFAULT_BORDER_WIDTH = 0.5f;
    private static final int DEFAULT_CIRCLE_COLOR = Color.BLACK;
    private boolean mBorderEnabled;
    private final Paint mPaintForBorder;
    private final Paint mPaint;

    private int mColor;
    private final Context mContext;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderEnabled = true;
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        mColor = typedArray.getColor(R.styleable.CircleView_circle_color, DEFAULT_CIRCLE_COLOR);
        typedArray.recycle();

        mPaintForBorder = new Paint();
        mPaintForBorder.setAntiAlias(true);
        mPaintForBorder.setDither(true);
        mPaintForBorder.setStyle(Paint.Style.STROKE);
        mPaintForBorder.setColor(context.getColor(R.color.circle_view_border_color_night));
        mPaintForBorder.setStrokeWidth(DisplayUtil.dp2px(context, DEFAULT_BORDER_WIDTH));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // size is the shorter padded dimension; a 100x60 view with 10 padding on every side gives
        // size 40 and center (30, 30), leaving the extra width unused past the circle.
        final float size = Math.min(getWidth() - getPaddingStart() - getPaddingEnd(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        final float cx = getPaddingStart() + size / 2;
        final float cy = getPaddingTop() + size / 2;

        // Inset by half the border width: with a 2-pixel border and size 40 the radius is 19, so
        // the stroke's outer edge lands at 20. The fill and the border share this radius.
        canvas.drawCircle(cx, cy, size / 2 - mPaintForBorder.getStrokeWidth() / 2, mPaint);
        if (mBorderEnabled) {
            canvas.drawCircle(cx, cy, size / 2 - mPaintForBorder.getStrokeWidth() / 2, mPaintForBorder);
        }
    }

    /**
     * Read only in onDraw, so the change shows on the next redraw.
     */
    public void setBorderEnabled(boolean borderEnabled) {
        mBorderEnabled = borderEnabled;
    }

    public void setColor(int color) {
        // An unchanged color returns early, skipping the paint update and the redraw.
        if (mColor == color) {
            return;
        }
        mColor = color;
        mPaint.setColor(color);
        invalidate();
    }

    public void setIsNightMode(boolean isNightMode) {
        mPaintForBorder.setColor(mContext.getColor(isNightMode
                ? R.color.circle_view_border_color_night : R.color.circle_view_border_color));
        invalidate();
    }
}

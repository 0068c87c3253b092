/*
 * A plain filled circle with a thin fixed grey border; the fill colour comes from an attribute,
 * black by default, and can be changed with setColor.
 */
package com.vivo.penengine.toolpicker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;

public class CircleView extends View {

    private static final int DEFAULT_CIRCLE_COLOR = Color.BLACK;
    /**
     * Border width in dp, converted to pixels when the border paint is set up.
     */
    private static final float DEFAULT_BORDER_WIDTH = 0.5f;
    private final Paint mPaintForBorder;
    private final Paint mPaint;

    private int mColor;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        mColor = typedArray.getColor(R.styleable.CircleView_circle_color, DEFAULT_CIRCLE_COLOR);
        typedArray.recycle();

        mPaintForBorder = new Paint();
        mPaintForBorder.setAntiAlias(true);
        mPaintForBorder.setDither(true);
        mPaintForBorder.setStyle(Paint.Style.STROKE);
        // 设置圆环的颜色
        mPaintForBorder.setColor(Color.parseColor("#D8D8D8"));
        // 设置空心圆环宽度
        mPaintForBorder.setStrokeWidth(DisplayUtil.dp2px(context, DEFAULT_BORDER_WIDTH));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth() - getPaddingStart() - getPaddingEnd();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the shorter padded side and the centre is offset from the start and
        // top padding, so a non-square view puts the circle against its start and top: content 40
        // by 30 gives radius 15, centred 15 px in from the start padding.
        float r = Math.min(width, height) / 2f;
        float cx = r + getPaddingStart();
        float cy = r + getPaddingTop();
        // Both circles are pulled in by half the border width so the stroke stays inside the
        // radius; the fill is drawn first so the border sits on top.
        canvas.drawCircle(cx, cy, r - mPaintForBorder.getStrokeWidth() / 2f, mPaint);
        canvas.drawCircle(cx, cy, r - mPaintForBorder.getStrokeWidth() / 2f, mPaintForBorder);
    }

    public void setColor(int color) {
        this.mColor = color;
        mPaint.setColor(color);
        invalidate();
    }
}

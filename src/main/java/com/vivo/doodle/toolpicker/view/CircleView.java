/*
 * Draws a filled circle with a thin light-grey border inside the view's padding. The fill colour
 * comes from a styled attribute, defaulting to black, and can be changed later with setColor.
 */
package com.vivo.doodle.toolpicker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.penengine.R;

import util.DensityUtils;

public class CircleView extends View {
    private final Paint borderPaint;
    private final Paint fillPaint;
    private int color;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        color = typedArray.getColor(R.styleable.CircleView_circle_color, Color.BLACK);
        typedArray.recycle();

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The border colour and its 0.5dp width are fixed and cannot be changed through
        // attributes.
        borderPaint.setColor(Color.parseColor("#D8D8D8"));
        float strokeWidth = DensityUtils.dpToPx(context, 0.5f);
        borderPaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size of the area inside the padding.
        float width = getWidth() - getPaddingStart() - getPaddingEnd();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the smaller side. The centre is placed radius away from the top-left
        // padding edge, so the circle is not centred along the longer side: a 50×30 area gives
        // radius 15 and centre (15, 15).
        float radius = Math.min(width, height) / 2;
        // The fill is drawn first and the border on top, both at radius minus half the border
        // width, so the border stays inside the padded area.
        canvas.drawCircle(getPaddingStart() + radius, getPaddingTop() + radius, radius - borderPaint.getStrokeWidth() / 2, fillPaint);
        canvas.drawCircle(getPaddingStart() + radius, getPaddingTop() + radius, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
    }

    /**
     * Updates both the stored colour and the fill paint, then redraws.
     */
    public void setColor(int color) {
        this.color = color;
        fillPaint.setColor(color);
        invalidate();
    }
}

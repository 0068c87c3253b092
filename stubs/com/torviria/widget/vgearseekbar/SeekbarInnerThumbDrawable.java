/*
 * Paints two circles on the centre of the bounds, the outer one first so the inner one lies on
 * top; both radii start at 0, so the intrinsic size is 0 and nothing shows until setRadius is
 * called.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vendor seek bar library's thumb with an inner dot: a disc of the thumb colour
 * with a smaller disc of the second colour in its middle.
 */
public class SeekbarInnerThumbDrawable extends Drawable {
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float innerRadius;

    public SeekbarInnerThumbDrawable(Context context) {
        outerPaint.setColor(0xFFFFFFFF);
        innerPaint.setColor(0xFF579CF8);
    }

    public void setRadius(float radius, float innerRadius) {
        this.radius = radius;
        this.innerRadius = innerRadius;
        invalidateSelf();
    }

    public void setColorsAndRadius(int color, int innerColor, float radius, float innerRadius) {
        outerPaint.setColor(color);
        innerPaint.setColor(innerColor);
        setRadius(radius, innerRadius);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(radius * 2);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(radius * 2);
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        canvas.drawCircle(cx, cy, radius, outerPaint);
        canvas.drawCircle(cx, cy, innerRadius, innerPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        outerPaint.setAlpha(alpha);
        innerPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        outerPaint.setColorFilter(colorFilter);
        innerPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

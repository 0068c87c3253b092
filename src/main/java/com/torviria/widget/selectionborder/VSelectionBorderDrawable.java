/*
 * Draws a stroked rounded rectangle just inside its bounds, starting with a 2 dp stroke, an 8 dp
 * corner radius and a fixed colour. The stroke colour and radius can be changed later. The
 * drawable's own alpha scales the colour's alpha only while drawing, so the stored colour is left
 * as set.
 */
package com.torviria.widget.selectionborder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The ring drawn around a selected item: a rounded stroke along the item's bounds, in the
 * theme's colour. VSelectionBorderUtils puts it on an item's overlay.
 */
public class VSelectionBorderDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;
    private int alpha = 255;

    private VSelectionBorderDrawable(Context context) {
        // Density turns the dp sizes into pixels; at density 3 the stroke is 6 px and the radius
        // is 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFF456FFF);
        radius = 8 * density;
    }

    public static VSelectionBorderDrawable create(Context context) {
        return new VSelectionBorderDrawable(context);
    }

    public void setSelectionBorderStrokeColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setSelectionBorderStrokeRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        rect.set(getBounds());
        // A stroke straddles its path, so insetting by half the stroke width keeps the whole ring
        // inside the bounds.
        rect.inset(half, half);
        int color = paint.getColor();
        // Multiplies the two alphas: a drawable alpha of 128 with a colour alpha of 255 gives
        // round(128 * 255 / 255) = 128.
        paint.setAlpha(Math.round(alpha * (color >>> 24) / 255f));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // setAlpha changed the paint's colour, so the saved colour is put back; otherwise every
        // frame would scale the alpha down again.
        paint.setColor(color);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a bitmap into the drawable's bounds as a rounded rectangle, filled through the paint's
 * clamping bitmap shader. When width and height are both positive, the shader is scaled so the
 * bitmap covers that size, and those values become the intrinsic size. Otherwise the bitmap keeps
 * its own pixel size and the intrinsic size is -1. After release, draw paints nothing.
 */
package com.android.notes.jovifavorite;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn to a given size with rounded corners. release recycles the bitmap; nothing is
 * drawn after that.
 */
public class RoundCornerDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int radius;
    private final int width;
    private final int height;
    private Bitmap bitmap;

    public RoundCornerDrawable(int radius, Bitmap bitmap, int width, int height) {
        this.radius = radius;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // A 200x100 bitmap with width 100 and height 100 gets scales 0.5 and 1, so it is mapped
        // onto 100x100 pixels; a zero or negative size leaves the shader unscaled.
        if (width > 0 && height > 0) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
    }

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // The paint's shader still refers to the bitmap, so drawing stops once it is released or
        // recycled elsewhere.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        rect.set(getBounds());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width > 0 ? width : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return height > 0 ? height : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The rounded corners are left transparent, so the drawable always reports itself as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}

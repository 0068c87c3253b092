/*
 * Rounds the corners of an image as a Glide BitmapTransformation and, when the border width is
 * above zero, strokes a one-colour border along the rounded edge. The constructor converts the dp
 * sizes to pixels once. equals, hashCode and updateDiskCacheKey all use the same three pixel
 * values, so Glide's caches keep differently styled results apart.
 */
package com.android.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the image's corners and draws a thin border around it. The
 * corner radius and the border width are given in dp.
 */
public class ImageBorderTransform extends BitmapTransformation {
    private static final String ID = "com.android.notes.ImageBorderTransform";

    private final float radius;
    private final float borderWidth;
    private final int borderColor;

    /**
     * Example: radius 8 dp at density 3 gives 24 px, and a border of 0.5 dp gives 1.5 px.
     */
    public ImageBorderTransform(Context context, int radiusDp, float borderWidthDp, int borderColor) {
        float density = context.getResources().getDisplayMetrics().density;
        this.radius = radiusDp * density;
        this.borderWidth = borderWidthDp * density;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result always has the source bitmap's own
        // size.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // setHasAlpha keeps the corners outside the rounded rectangle transparent instead of
        // treating the bitmap as opaque.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);

        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, imagePaint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so the rectangle shrinks by half the width to keep
            // the whole border inside the bitmap. A 1.5 px border moves it in by 0.75 px on each
            // side.
            float inset = borderWidth / 2;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageBorderTransform)) {
            return false;
        }
        ImageBorderTransform other = (ImageBorderTransform) o;
        return radius == other.radius && borderWidth == other.borderWidth && borderColor == other.borderColor;
    }

    @Override
    public int hashCode() {
        int hash = ID.hashCode();
        hash = 31 * hash + Float.floatToIntBits(radius);
        hash = 31 * hash + Float.floatToIntBits(borderWidth);
        return 31 * hash + borderColor;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // These are 12 bytes: two 4-byte floats and one 4-byte int, the same values equals
        // compares.
        messageDigest.update(ByteBuffer.allocate(12).putFloat(radius).putFloat(borderWidth).putInt(borderColor).array());
    }
}

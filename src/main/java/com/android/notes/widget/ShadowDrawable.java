/*
 * Draws a filled rounded rectangle with a blurred drop shadow, configured through Builder. After
 * build, only alpha and the color filter can change. setBounds keeps a RectF and a rounded-rect
 * Path in step with the bounds, and draw paints that path with a shadow layer. Nothing shows until
 * a bounds call has built the path.
 */
package com.android.notes.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class ShadowDrawable extends Drawable {
    private Paint paint;
    private Path path;
    private RectF bounds;

    private float shadowDx;
    private float shadowDy;
    private float blurRadius;
    private int shadowColor;

    private float cornerRadius;
    private int backgroundColor;
    private int alpha = 255;

    private ShadowDrawable(Builder builder) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bounds = new RectF();
        path = new Path();

        shadowDx = builder.xOffset;
        shadowDy = builder.yOffset;
        blurRadius = builder.blurRadius;
        shadowColor = builder.shadowColor;

        cornerRadius = builder.cornerRadius;
        backgroundColor = builder.backgroundColor;
    }

    private void updatePath() {
        path.reset();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setShadowLayer(blurRadius, shadowDx, shadowDy, shadowColor);
        paint.setColor(backgroundColor);
        // Drawable alpha scales the background's own alpha rather than replacing it; e.g. a
        // background alpha of 200 with setAlpha(128) gives 200*128/255 = 100 in integer math.
        paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);

        canvas.drawPath(path, paint);
    }

    @Override
    public int getOpacity() {
        // Always translucent, whatever colors were chosen.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // The path is rebuilt only on bounds changes, since the corner radius is fixed at build
        // time; the superclass call keeps getBounds() consistent.
        super.setBounds(left, top, right, bottom);

        bounds.set(left, top, right, bottom);
        updatePath();
    }

    /**
     * Every default is zero or transparent, so a builder with nothing set yields a drawable that
     * paints nothing visible.
     */
    public static class Builder {
        private float cornerRadius = 0;
        private int backgroundColor = Color.TRANSPARENT;
        private float blurRadius = 0;
        private int shadowColor = Color.TRANSPARENT;
        private float xOffset = 0;
        private float yOffset = 0;

        public Builder() {
        }

        public ShadowDrawable build() {
            return new ShadowDrawable(this);
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setBlurRadius(float blurRadius) {
            this.blurRadius = blurRadius;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setXOffset(float offset) {
            this.xOffset = offset;
            return this;
        }

        public Builder setYOffset(float offset) {
            this.yOffset = offset;
            return this;
        }
    }
}

/*
 * Loads an icon resource and, when asked, redraws it into a new bitmap clipped to a circle, ringed
 * with a faint border, or both. With neither option the drawable is returned as loaded.
 */
package com.android.notes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The app icon drawn as the launcher's icon style asks: as it is, or clipped to a circle, with or
 * without a thin round border.
 */
public class FeatureConfig {
    private static final String TAG = "FeatureConfig";
    /**
     * Black at alpha 0x1A, about 10% opacity.
     */
    private static final int BORDER_COLOR = Color.argb(0x1A, 0, 0, 0);

    /** Null when the resource cannot be loaded. */
    public static Drawable getIconDrawable(boolean outerCircle, boolean roundBorder, int resId) {
        Context context = ApplicationUtils.getApplication();
        if (context == null) {
            return null;
        }
        Drawable icon;
        try {
            icon = context.getDrawable(resId);
        } catch (RuntimeException e) {
            LogUtils2.w(TAG, "icon not found: " + e);
            return null;
        }
        if (icon == null || (!outerCircle && !roundBorder)) {
            return icon;
        }
        // A drawable without an intrinsic size, such as a plain color reporting -1, is drawn into
        // a 1-pixel side.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 1;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The largest circle that fits. For example, a 96×108 icon gives a radius of 48, centred
        // at (48, 54).
        float radius = Math.min(width, height) / 2f;
        if (outerCircle) {
            Path circle = new Path();
            circle.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);
            // The clip is set before drawing, so everything outside the circle stays transparent.
            canvas.clipPath(circle);
        }
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        if (roundBorder) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            // One pixel at least, otherwise one dp; for example, density 2.75 gives a 2.75 px
            // stroke.
            float stroke = Math.max(1f, context.getResources().getDisplayMetrics().density);
            border.setStrokeWidth(stroke);
            border.setColor(BORDER_COLOR);
            // The radius shrinks by half the stroke so the whole ring stays inside the bitmap
            // rather than being cut at its edge.
            canvas.drawCircle(width / 2f, height / 2f, radius - stroke / 2f, border);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}

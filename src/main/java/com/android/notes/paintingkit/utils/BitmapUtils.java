package com.android.notes.paintingkit.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Bitmap helpers of the painting kit. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** A copy of the bitmap scaled by the factors; null in, null out. */
    public static Bitmap scaleBitmap(Bitmap source, float widthScale, float heightScale) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}

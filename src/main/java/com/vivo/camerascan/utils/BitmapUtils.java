package com.vivo.camerascan.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the scanner.
 */
public class BitmapUtils {

    /**
     * Returns a copy turned clockwise by degrees (negative turns counter-clockwise). A turn by a
     * whole number of rounds returns the source itself.
     */
    public static Bitmap rotate(Bitmap source, int degrees) {
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}

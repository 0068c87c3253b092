package com.android.notes.handwritten.utils;

import android.graphics.Matrix;

/**
 * Reads the parts of a matrix's nine values (Matrix.getValues) that the page's elements keep:
 * scale, rotation in degrees and translation.
 */
public class MatrixUtils {

    public static float getScaleX(float[] values) {
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public static float getScaleY(float[] values) {
        return (float) Math.hypot(values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y]);
    }

    public static float getRotation(float[] values) {
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    public static float getTranslateX(float[] values) {
        return values[Matrix.MTRANS_X];
    }

    public static float getTranslateY(float[] values) {
        return values[Matrix.MTRANS_Y];
    }
}

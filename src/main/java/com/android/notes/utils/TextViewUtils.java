package com.android.notes.utils;

import android.graphics.Paint;

/**
 * Text weights given in tens (65 is the weight 650 of the system font), applied through
 * {@link FontUtils}.
 */
public class TextViewUtils {

    public static void setFontWeight(Paint paint, int weight) {
        FontUtils.FontWeight fontWeight;
        try {
            fontWeight = FontUtils.FontWeight.valueOf("LEGACY_W" + (weight * 10));
        } catch (IllegalArgumentException e) {
            fontWeight = FontUtils.FontWeight.LEGACY_W550;
        }
        FontUtils.setFontWeight(paint, fontWeight);
    }
}

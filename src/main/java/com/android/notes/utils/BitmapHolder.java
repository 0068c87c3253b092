/*
 * Hands out the statically held bitmap once, emptying the slot so a repeat take yields null.
 */
package com.android.notes.utils;

import android.graphics.Bitmap;

public class BitmapHolder {
    private static Bitmap sBitmap = null;

    public static Bitmap takeBitmap() {
        Bitmap bitmap = sBitmap;
        sBitmap = null;
        return bitmap;
    }
}

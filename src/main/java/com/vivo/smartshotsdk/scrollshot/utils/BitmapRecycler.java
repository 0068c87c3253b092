package com.vivo.smartshotsdk.scrollshot.utils;

import android.graphics.Bitmap;

public class BitmapRecycler {
    /** Recycles the bitmap unless it is null or already recycled. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}

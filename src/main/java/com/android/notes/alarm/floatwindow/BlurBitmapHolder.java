/*
 * Keeps one lazily created, process-wide slot for a Bitmap. The lock-screen service below stores
 * its blur capture here, so getInstance().getBitmap() returns the last bitmap stored, or null.
 */
package com.android.notes.alarm.floatwindow;

import android.graphics.Bitmap;

public final class BlurBitmapHolder {
    private static BlurBitmapHolder instance;
    private Bitmap bitmap;

    private BlurBitmapHolder() {
    }

    public static BlurBitmapHolder getInstance() {
        if (instance == null) {
            instance = new BlurBitmapHolder();
        }
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}

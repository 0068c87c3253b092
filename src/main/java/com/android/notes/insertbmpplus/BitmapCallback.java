/*
 * Callback interface that receives a loaded bitmap together with its path.
 */
package com.android.notes.insertbmpplus;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(String path, Bitmap bitmap);
}

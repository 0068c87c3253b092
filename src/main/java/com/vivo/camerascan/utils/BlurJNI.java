/*
 * Loads the BitmapBlurJni native library once at class load and offers a blur call that passes a
 * fixed radius of 25 with alpha clearing. A failed load is only logged, so a later blurBitmap call
 * throws UnsatisfiedLinkError.
 */
package com.vivo.camerascan.utils;

import android.graphics.Bitmap;

import com.android.notes.utils.NoteLog;

public class BlurJNI {

    static {
        try {
            System.loadLibrary("BitmapBlurJni");
            NoteLog.debug("BitmapBlurJNI", "load libBitmapBlurJni.so");
        } catch (UnsatisfiedLinkError error) {
            NoteLog.errorWithTrace("BitmapBlurJNI", "Can not load libBitmapBlurJni.so", error);
            error.printStackTrace();
        }
    }

    private static native int nativeBitmapBlur(Bitmap bitmapOut, int radius, boolean clearAlpha);

    public static Bitmap blurBitmap(Bitmap bitmapOut) {
        long startTime = System.currentTimeMillis();
        int result = nativeBitmapBlur(bitmapOut, 25, true);
        NoteLog.debug("BitmapBlurJNI", "nativeBitmapBlur cost =" + (System.currentTimeMillis() - startTime));
        // A non-zero native result is logged but not reported; the caller gets back the same
        // Bitmap object either way.
        if (result != 0) {
            NoteLog.debug("BitmapBlurJNI", "makeBitmapBlur failed...");
        }
        return bitmapOut;
    }

}

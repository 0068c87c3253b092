/*
 * Static helpers that convert between Bitmap, PNG bytes, drawables and files, and that scale
 * bitmaps. A null or recycled bitmap gives null or false instead of an exception;
 * getBitmapFromVectorDrawable needs a non-null drawable.
 */
package com.vivo.penengine.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap conversions of the engine: scaling, PNG bytes (the base layer of a page), drawables.
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /**
     * A null or recycled bitmap, or a non-positive scale, gives null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        if (bitmap == null || bitmap.isRecycled() || scaleX <= 0 || scaleY <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        // For example, 200x100 with scales of 0.5 gives 100x50; the true filter flag smooths the
        // result.
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value, and the bytes keep the alpha channel.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        // An empty array gives null here; decodeByteArray itself returns null for data it cannot
        // decode.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getBitmapFromVectorDrawable(Drawable drawable) {
        // Drawables with no intrinsic size report -1, so each side is clamped to at least 1 px,
        // since createBitmap rejects a zero or negative size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This sets the caller's drawable bounds to the bitmap size, and they stay changed after
        // the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG, creating the parent folders; false on failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // mkdirs returns false when it cannot create the folders. A bare file name has no parent
        // and skips this step.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            LogUtil.e(TAG, "saveBitmap: cannot create " + parent);
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the stream on every path. A path that cannot be opened
            // throws FileNotFoundException, which is an IOException, and so returns false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "saveBitmap error", e);
            return false;
        }
    }
}

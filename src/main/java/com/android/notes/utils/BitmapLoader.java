package com.android.notes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.util.SparseArray;

/**
 * Bitmaps of the handwriting page's icons (decoded once and kept), and image sizes read from a
 * file's header without decoding it.
 */
public class BitmapLoader {
    private static final SparseArray<Bitmap> ICONS = new SparseArray<>();

    /** The drawable as a bitmap at its intrinsic size, or null when it cannot be drawn. */
    public static synchronized Bitmap loadBitmap(int resId) {
        Bitmap bitmap = ICONS.get(resId);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        Context context = ApplicationUtils.getApplication();
        Drawable drawable = context.getDrawable(resId);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = Math.max(1, drawable.getIntrinsicWidth());
            int height = Math.max(1, drawable.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        ICONS.put(resId, bitmap);
        return bitmap;
    }

    public static Bitmap b(int resId) {
        return loadBitmap(resId);
    }

    /** Drops the kept icon bitmaps (they are decoded again on next use). */
    public static synchronized void d() {
        ICONS.clear();
    }

    /** The width and height of an image file, or null when it is not a readable image. */
    public static Size getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Size(options.outWidth, options.outHeight);
    }
}

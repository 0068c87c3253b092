package com.android.notes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps of the handwriting pages: views drawn into bitmaps (whole, at a page size, or a region),
 * layers merged, drawables decoded and a bitmap encoded for a request.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    /** The largest ARGB_8888 bitmap made here, in bytes (as the page view limits its drawing). */
    private static final long MAX_BITMAP_BYTES = 1024L * 1024L * 100L;

    /**
     * The factor (at most 1) that keeps a w x h ARGB_8888 bitmap under the size limit.
     */
    public static float calculateScale(int width, int height) {
        long bytes = (long) width * height * 4L;
        if (width <= 0 || height <= 0 || bytes <= MAX_BITMAP_BYTES) {
            return 1f;
        }
        return (float) Math.sqrt((double) MAX_BITMAP_BYTES / bytes);
    }

    /** A transparent ARGB_8888 bitmap; null when the size is empty or memory runs out. */
    public static Bitmap createBitmap(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            LogUtils2.e(TAG, "createBitmap OOM " + width + "x" + height);
            return null;
        }
    }

    /** The view drawn at its laid-out size. */
    public static Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }
        return captureView(view, view.getWidth(), view.getHeight());
    }

    /** The view drawn into a width x height bitmap, stretched from its laid-out size. */
    public static Bitmap captureView(View view, int width, int height) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = createBitmap(width, height);
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The part of the view inside region (view coordinates). For an export it is drawn at full
     * size, otherwise scaled down to the size limit.
     */
    public static Bitmap captureViewRegion(View view, RectF region, boolean export) {
        if (view == null || region == null || region.width() <= 0 || region.height() <= 0) {
            return null;
        }
        int w = (int) Math.ceil(region.width());
        int h = (int) Math.ceil(region.height());
        float scale = export ? 1f : calculateScale(w, h);
        Bitmap bitmap = createBitmap(Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)));
        if (bitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        canvas.translate(-region.left, -region.top);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * A new bitmap of the base's size: the base, with top drawn over it (stretched to the base's
     * size). Neither input is recycled. With one of them null, a copy of the other.
     */
    public static Bitmap merge(Bitmap top, Bitmap base) {
        boolean hasTop = top != null && !top.isRecycled();
        boolean hasBase = base != null && !base.isRecycled();
        if (!hasBase) {
            return hasTop ? top.copy(Bitmap.Config.ARGB_8888, true) : null;
        }
        Bitmap result = createBitmap(base.getWidth(), base.getHeight());
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        if (hasTop) {
            if (top.getWidth() == base.getWidth() && top.getHeight() == base.getHeight()) {
                canvas.drawBitmap(top, 0, 0, null);
            } else {
                canvas.drawBitmap(top, null, new RectF(0, 0, base.getWidth(), base.getHeight()), null);
            }
        }
        return result;
    }

    public static Bitmap decodeResource(int resId) {
        Context context = ApplicationUtils.getApplication();
        if (context == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (RuntimeException | OutOfMemoryError e) {
            LogUtils2.e(TAG, "decodeResource failed: " + e);
            return null;
        }
    }

    /** The bitmap as PNG bytes in Base64 (no line breaks); null for no bitmap. */
    public static String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

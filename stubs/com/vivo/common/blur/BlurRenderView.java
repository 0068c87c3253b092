package com.vivo.common.blur;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Stand-in for the vendor framework's blur helper: blurs and dims a mutable bitmap in place. */
public class BlurRenderView {

    /**
     * Box-blurs the first width x height pixels of the bitmap (radius in pixels, at most a
     * quarter of the smaller side) and scales their brightness by the given factor.
     */
    public static void a(Bitmap bitmap, int width, int height, int radius, float brightness) {
        if (bitmap == null || !bitmap.isMutable()) {
            return;
        }
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 4));
        if (r > 0) {
            boxBlur(pixels, w, h, r);
        }
        float b = Math.max(0f, brightness);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = Color.argb(Color.alpha(c), Math.min(255, Math.round(Color.red(c) * b)),
                    Math.min(255, Math.round(Color.green(c) * b)), Math.min(255, Math.round(Color.blue(c) * b)));
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One horizontal and one vertical running-sum pass of the given radius. */
    private static void boxBlur(int[] pixels, int w, int h, int r) {
        int[] tmp = new int[pixels.length];
        pass(pixels, tmp, w, h, r, true);
        pass(tmp, pixels, w, h, r, false);
    }

    private static void pass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long sa = 0;
            long sr = 0;
            long sg = 0;
            long sb = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < len) {
                    int c = src[index(line, i, w, horizontal)];
                    sa += c >>> 24;
                    sr += (c >> 16) & 0xff;
                    sg += (c >> 8) & 0xff;
                    sb += c & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < len; i++) {
                dst[index(line, i, w, horizontal)] = (int) ((sa / count) << 24 | (sr / count) << 16 | (sg / count) << 8 | (sb / count));
                int out = i - r;
                int in = i + r + 1;
                if (out >= 0) {
                    int c = src[index(line, out, w, horizontal)];
                    sa -= c >>> 24;
                    sr -= (c >> 16) & 0xff;
                    sg -= (c >> 8) & 0xff;
                    sb -= c & 0xff;
                    count--;
                }
                if (in < len) {
                    int c = src[index(line, in, w, horizontal)];
                    sa += c >>> 24;
                    sr += (c >> 16) & 0xff;
                    sg += (c >> 8) & 0xff;
                    sb += c & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}

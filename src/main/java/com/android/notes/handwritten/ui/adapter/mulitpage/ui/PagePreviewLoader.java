package com.android.notes.handwritten.ui.adapter.mulitpage.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.widget.ImageView;

import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.utils.HandwrittenCacheManager;
import com.android.notes.utils.LogUtils2;

/**
 * Shows a page's preview image in its view: the image at the page's path, decoded down to a size
 * bucket (the view's own, unless one is given) and kept in the thumbnail cache under the caller's
 * key and that bucket. No watermark art ships with the app, so none is drawn.
 */
public class PagePreviewLoader {
    private static final String TAG = "PagePreviewLoader";
    private final ImageView view;
    private long enterTimeMs;
    private boolean needCache = true;
    private boolean needKeepForLast;
    private String shownKey;

    public PagePreviewLoader(ImageView view) {
        this.view = view;
    }

    public void load(HandwrittenNote.MultiLayerManager layerManager, String path, String cacheKey, boolean useCache,
            boolean showWaterMark) {
        loadWithSize(layerManager, path, cacheKey, useCache, showWaterMark, null);
    }

    public void loadWithSize(HandwrittenNote.MultiLayerManager layerManager, String path, String cacheKey,
            boolean useCache, boolean showWaterMark, OverlayLayer.RequireSize requireSize) {
        OverlayLayer.RequireSize size = requireSize != null ? requireSize
                : new OverlayLayer(path, false, view.getWidth(), view.getHeight()).requireSize;
        String key = cacheKey + "_" + size;
        Bitmap bitmap = useCache && needCache ? HandwrittenCacheManager.getThumbnail(key) : null;
        if (bitmap == null) {
            bitmap = decode(path, size.getSize());
            if (bitmap != null && needCache) {
                HandwrittenCacheManager.putThumbnail(key, bitmap);
            }
        }
        shownKey = key;
        view.setImageBitmap(bitmap);
        if (enterTimeMs > 0) {
            LogUtils2.d(TAG, "preview " + key + " shown " + (SystemClock.uptimeMillis() - enterTimeMs) + " ms after entering");
        }
    }

    /** The image at path with at most about maxArea pixels; null when it cannot be read. */
    private static Bitmap decode(String path, long maxArea) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while ((long) options.outWidth * options.outHeight / ((long) sample * sample) > maxArea) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The view lets its image go; the cached copy goes too unless it is kept for the last page. */
    public void release() {
        view.setImageDrawable(null);
        if (!needKeepForLast && shownKey != null) {
            HandwrittenCacheManager.removeThumbnail(shownKey);
        }
        shownKey = null;
    }

    public void setEnterTimeMs(long enterTimeMs) {
        this.enterTimeMs = enterTimeMs;
    }

    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    public void setNeedKeepForLast(boolean needKeepForLast) {
        this.needKeepForLast = needKeepForLast;
    }
}

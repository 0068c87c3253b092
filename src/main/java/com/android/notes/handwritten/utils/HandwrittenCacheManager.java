package com.android.notes.handwritten.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The page thumbnails the handwritten editor keeps in memory, by page guid. The editing screen
 * clears them when it closes.
 */
public class HandwrittenCacheManager {
    private static final LruCache<String, Bitmap> THUMBNAILS = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static Bitmap getThumbnail(String pageGuid) {
        return pageGuid == null ? null : THUMBNAILS.get(pageGuid);
    }

    public static void putThumbnail(String pageGuid, Bitmap bitmap) {
        if (pageGuid != null && bitmap != null) {
            THUMBNAILS.put(pageGuid, bitmap);
        }
    }

    public static void removeThumbnail(String pageGuid) {
        if (pageGuid != null) {
            THUMBNAILS.remove(pageGuid);
        }
    }

    public static void clear() {
        THUMBNAILS.evictAll();
    }
}

/*
 * Holds bitmaps in a process-wide LruCache weighed in kilobytes, sized to an eighth of the heap
 * with a 15MB floor. Loaders deliver bitmaps through onBitmapLoaded, which adds one only when
 * getBitmap finds nothing for the key, including the key's full-size form for _thumb keys. Entries
 * leave through LRU trimming, removeBitmap or clearAllCache, with no listener notified.
 */
package com.android.notes.insertbmpplus;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.notes.utils.NoteLog;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Bitmap cache sized to 1/8 of the max heap, at least 15M.
 */
public final class HalfBitmapCache implements BitmapCallback {
    private static final String TAG = "BitmapLruCacheHalf";
    private static volatile HalfBitmapCache instance;
    private LruCache<String, Bitmap> cache = null;
    private ThreadPoolExecutor threadPool = null;
    private int cacheSize = 0;
    private int reserveSize = 0;

    private HalfBitmapCache() {
        NoteLog.verboseIfEnabled(TAG, "BitmapLruCacheHalf()");
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        // Sizes are in KB; halfMemory holds an eighth of the heap.
        int halfMemory = (int) (maxMemory / 8);  // 1/8

        // The eighth is used only above 15 whole megabytes: a 128MB heap gives 131072 / 8 = 16384
        // KB, and 16 > 15, so it is kept; a 120MB heap gives 15360 KB, 15 is not above 15, so the
        // floor of 15360 KB applies.
        if (halfMemory / 1024 > 15) {
            cacheSize = halfMemory;
        } else {
            //at least 15M
            cacheSize = 15 * 1024;
        }

        reserveSize = (int) (maxMemory / 24);
        NoteLog.verboseIfEnabled(TAG, "BitmapLruCacheHalf init size = " + cacheSize / 1024 + "MB");
        initCache();
    }

    public static HalfBitmapCache getInstance() {
        // Double-checked locking on a volatile field creates exactly one instance.
        if (instance == null) {
            synchronized (HalfBitmapCache.class) {
                if (instance == null) {
                    instance = new HalfBitmapCache();
                }
            }
        }
        return instance;
    }


    private void initCache() {
        if (cache == null) {
            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    onEntryRemoved(evicted, key, oldValue, newValue);
                }

                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return measureBitmap(key, bitmap);
                }

                protected int measureBitmap(String key, Bitmap bitmap) {
                    NoteLog.verboseIfEnabled(TAG, "photo_sizeOf: " + bitmap.getByteCount() / 1024 + "KB");
                    // Weight is in KB to match cacheSize; any bitmap under 1024 bytes weighs zero.
                    return bitmap.getByteCount() / 1024;
                }

                protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                }
            };
        }
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            // Checking through getBitmap means a _thumb key is skipped when its stripped key is
            // already cached, and an existing entry is never replaced.
            if (cache != null && getBitmap(url) == null) {
                cache.put(url, bitmap);
            }
        }
    }

    public Bitmap getBitmap(final String cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        Bitmap bitmap = null;
        if (cache != null) {
            bitmap = cache.get(cacheKey);
        }

        // The fallback strips every _thumb, so "img_thumb.png" is retried as "img.png"; unlike
        // BitmapCacheHelper, there is no longSuffix retry.
        if (bitmap == null && cacheKey.contains("_thumb")) {
            String key = cacheKey.replace("_thumb", "");
            bitmap = cache.get(key);
        }
        return bitmap;
    }

    public void removeBitmap(String key) {
        if (key == null) {
            return;
        }
        try {
            if (cache != null) {
                cache.remove(key);
            }
        } catch (Exception e) {
            NoteLog.verboseIfEnabled(TAG, "HASHREF REMOVE FAILED!");
        }
    }

    public void clearAllCache() {
        NoteLog.verboseIfEnabled(TAG, "clearAllCache(): BitmapLruCacheHalf ==>Fragment clean all cache");
        if (cache != null) {
            cache.evictAll();
        }
    }
}

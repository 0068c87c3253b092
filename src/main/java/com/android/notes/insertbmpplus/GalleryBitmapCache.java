/*
 * Holds gallery bitmaps in a process-wide LruCache keyed by string and weighed in kilobytes, with
 * a budget derived from the maximum heap. Callers store and read bitmaps directly through
 * addBitmap and getBitmap, with no thumbnail fallback and no eviction callback. clearAllCache2
 * empties the cache and then shuts down the executor if one is set.
 */
package com.android.notes.insertbmpplus;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.notes.utils.NoteLog;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * this is for gallery bitmaps
 */
public final class GalleryBitmapCache {
    private static final String TAG = "BitmapLruCacheGallery";
    private static volatile GalleryBitmapCache instance;
    private LruCache<String, Bitmap> cache = null;
    private ThreadPoolExecutor executor = null;
    private int cacheSize = 0;
    private int reserveSize = 0;

    private GalleryBitmapCache() {
        NoteLog.verboseIfEnabled(TAG, "BitmapLruCacheGallery()");
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        // All sizes here are in KB; halfMemory holds a 24th of the heap.
        int halfMemory = (int) (maxMemory / 24);  //gallery 1/24

        // The 24th is used only when it exceeds 10 whole megabytes, otherwise a 16th: a 256MB heap
        // gives 262144 / 24 = 10922 KB, 10922 / 1024 = 10, not above 10, so cacheSize = 262144 /
        // 16 = 16384 KB, while a 512MB heap gives 21845 KB.
        if (halfMemory / 1024 > 10) {
            cacheSize = halfMemory;
        } else {
            cacheSize = (int) (maxMemory / 16);
        }

        reserveSize = halfMemory;
        NoteLog.verboseIfEnabled(TAG, "BitmapLruCacheGallery init size = " + cacheSize / 1024 + "MB");
        initCache();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static GalleryBitmapCache getInstance() {
        if (instance == null) {
            synchronized (GalleryBitmapCache.class) {
                if (instance == null) {
                    instance = new GalleryBitmapCache();
                }
            }
        }
        return instance;
    }

    public static boolean isReleased() {
        // True until the first getInstance call; this class never sets instance back to null.
        return instance == null;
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

    public void addBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            if (cache != null) {
                // put replaces any bitmap already stored under the same key.
                cache.put(key, bitmap);
            }
        }
    }

    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bmp = null;
        if (cache != null) {
            bmp = cache.get(key);
        }
        return bmp;
    }

    public void removeBitmap(String key) {
        NoteLog.verboseIfEnabled(TAG, "removeBitmapFromCache(): ");
        if (key == null) { return; }
        try {
            if (cache != null) {
                cache.remove(key);
                NoteLog.verboseIfEnabled(TAG, "Memory cache cleared");
            }
        } catch (Exception e) {
            NoteLog.verboseIfEnabled(TAG, "HASHREF REMOVE FAILED!");
        }
    }

    public void closeThreadPool2() {
        NoteLog.verboseIfEnabled(TAG, "closeThreadPool(): ");
        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones; the field is then
            // nulled, so a repeat call does nothing.
            executor.shutdownNow();
            executor = null;
        }
    }

    public void clearAllCache2() {
        NoteLog.verboseIfEnabled(TAG, "clearAllCache(): ");
        NoteLog.verboseIfEnabled(TAG, "BitmapLruCacheGallery ==>Fragment clean all cache");
        if (cache != null) {
            cache.evictAll();
        }
        closeThreadPool2();
    }
}

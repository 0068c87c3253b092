/*
 * Keeps loaded bitmaps in one process-wide LruCache keyed by string and weighed in kilobytes, with
 * a budget of a sixth of the maximum heap. Loaders deliver results through onBitmapLoaded, which
 * stores a bitmap only when getBitmap finds nothing for the key. When the cache trims itself, each
 * evicted bitmap is offered to the EvictionListeners in order until one claims it. clearAllCache
 * empties the cache, notifying the listeners, and then drops them.
 */
package com.android.notes.insertbmpplus;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Bitmap cache sized to 1/6 of the max heap.
 */
public final class BitmapCacheHelper implements BitmapCallback {
    private static final String TAG = "BitmapLruCacheHelper";
    private static volatile BitmapCacheHelper instance;
    private static ThreadPoolExecutor threadPool;
    private LruCache<String, Bitmap> cache = null;
    private int cacheSize = 0;
    private List<EvictionListener> listeners = new ArrayList<>();
    private Context appContext;

    private BitmapCacheHelper(Context context) {
        NoteLog.verboseIfEnabled(TAG, "BitmapLruCacheHelper()");
        appContext = context.getApplicationContext();

        // Budget is in KB: a 256MB heap gives 262144 / 6 = 43690 KB, which is logged as 42MB.
        cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 6);
        NoteLog.verboseIfEnabled(TAG, "BitmapLruCacheHelper init size = " + cacheSize / 1024 + "MB");
        initCache();
    }

    /**
     * Double-checked locking on a volatile field; only the first caller's context is used, and
     * only its application context is kept.
     */
    public static BitmapCacheHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BitmapCacheHelper.class) {
                if (instance == null) {
                    instance = new BitmapCacheHelper(context);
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
                    // Weight is in KB to match cacheSize; a 1000x1000 ARGB_8888 bitmap is
                    // 4,000,000 bytes, or 3906 KB, and any bitmap under 1024 bytes weighs zero.
                    return bitmap.getByteCount() / 1024;
                }

                protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    // stop at the first listener that handles the evicted bitmap
                    if (evicted && oldValue != newValue) {
                        for (EvictionListener listener : listeners) {
                            if (listener.onEvict(key, oldValue)) {
                                return;
                            }
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onBitmapLoaded(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            // Checks through getBitmap rather than a plain lookup, so a _thumb key is not stored
            // when its full-size counterpart is already cached, and an existing entry is never
            // replaced.
            if (cache != null && getBitmap(url) == null) {
                NoteLog.verboseIfEnabled(TAG, "addBitmapToCache() Bitmap_KEY := " + url);
                cache.put(url, bitmap);
            }
        } else {
            NoteLog.verboseIfEnabled(TAG, "addBitmapToCache(): null");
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

        // For "img_thumb.png" the lookups run "img_thumb.png", then "img.png", then "img.png" plus
        // StaticUtils.longSuffix; replace strips every _thumb occurrence.
        if (bitmap == null && cacheKey.contains("_thumb")) {
            String key = cacheKey.replace("_thumb", "");
            bitmap = cache.get(key);
            if (bitmap == null) {
                bitmap = cache.get(key + StaticUtils.longSuffix);
            }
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

    public ThreadPoolExecutor getThreadPool() {
        if (threadPool == null) {
            // Fetched lazily from ThreadPoolUtils and held in a static field shared by every
            // caller.
            threadPool = (ThreadPoolExecutor) ThreadPoolUtils.getPicExecutor();
        }
        return threadPool;
    }

    public void closeThreadPool() {
        NoteLog.verboseIfEnabled(TAG, "closeThreadPool(): ");
    }

    public void clearAllCache() {
        NoteLog.verboseIfEnabled(TAG, "clearAllCache(): BitmapLruCacheHelper ==>Fragment clean all cache");
        if (cache != null) {
            // evictAll reports each entry as evicted, so the listeners hear about every bitmap
            // before they are cleared below.
            cache.evictAll();
        }
        closeThreadPool();
        listeners.clear();
    }

    public interface EvictionListener {
        boolean onEvict(Object key, Bitmap visualResource);
    }
}

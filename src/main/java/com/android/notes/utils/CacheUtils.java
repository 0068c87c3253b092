package com.android.notes.utils;

import com.bumptech.glide.Glide;

/**
 * The in-memory image cache: cleared before a large photo is shown, so its bitmap has room.
 */
public class CacheUtils {

    /** Empties the image memory cache; call it on the main thread. */
    public static void clearCache() {
        Glide.get(ApplicationUtils.getApplication()).clearMemory();
    }
}

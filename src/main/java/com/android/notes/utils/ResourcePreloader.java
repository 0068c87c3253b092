package com.android.notes.utils;

import android.content.Context;

import com.android.notes.utils.viewpreload.ViewPreloader;

/**
 * Prepares the first screen ahead of its start: its layouts are inflated into the view pool.
 */
public class ResourcePreloader {
    public static final ResourcePreloader INSTANCE = new ResourcePreloader();

    private ResourcePreloader() {
    }

    public void preload(Context context) {
        ViewPreloader.preloadAll();
    }
}

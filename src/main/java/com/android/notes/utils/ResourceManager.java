/*
 * Keeps one lazily created shared instance holding Closeable objects; release closes them, empties
 * the list and drops the instance, so isReleased turns true until the next getInstance builds a
 * fresh one.
 */
package com.android.notes.utils;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Streams and files the editor opened while it runs, closed together when it is destroyed.
 */
public final class ResourceManager {
    private static ResourceManager sInstance;
    private final List<Closeable> resources = new ArrayList<>();

    private ResourceManager() {
    }

    public static synchronized ResourceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceManager();
        }
        return sInstance;
    }

    public static synchronized boolean isReleased() {
        return sInstance == null;
    }

    public void release() {
        // The class lock is the one the static synchronized methods hold, so getInstance cannot
        // hand out the instance midway through release.
        synchronized (ResourceManager.class) {
            for (Closeable resource : resources) {
                try {
                    resource.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
            resources.clear();
            sInstance = null;
        }
    }
}

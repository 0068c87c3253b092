package com.android.notes.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads by kind: the cached pool runs short, bursty work (image loads, calendar
 * syncs) on as many threads as it needs, reusing idle ones.
 */
public class ThreadPoolExecutors {

    public enum ThreadType {
        CACHE_THREAD
    }

    private static final ThreadPoolExecutors INSTANCE = new ThreadPoolExecutors();

    private final ExecutorService cachePool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "notes_cache_thread");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPoolExecutors() {
    }

    public static ThreadPoolExecutors getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task, ThreadType type) {
        cachePool.execute(task);
    }
}

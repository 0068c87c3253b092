package com.vivo.speechsdk.base.thread;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the speech SDK's shared thread pool: a cached pool whose idle threads end after a
 * minute.
 */
public final class DefaultThreadCachePool {
    private static final ThreadPoolExecutor INSTANCE = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    private DefaultThreadCachePool() {
    }

    public static ThreadPoolExecutor getInstance() {
        return INSTANCE;
    }
}

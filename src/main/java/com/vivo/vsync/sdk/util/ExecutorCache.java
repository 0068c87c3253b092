package com.vivo.vsync.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors of the link SDK: init work runs in order on one thread, link tasks and callbacks on
 * pools.
 */
public final class ExecutorCache {
    private static final ExecutorCache INSTANCE = new ExecutorCache();

    private final ExecutorService mInitTask = Executors.newSingleThreadExecutor();
    private final ExecutorService mTaskExecutor = Executors.newCachedThreadPool();
    private final ExecutorService mCallbackExecutor = Executors.newSingleThreadExecutor();

    private ExecutorCache() {
    }

    public static ExecutorCache getInstance() {
        return INSTANCE;
    }

    public ExecutorService getInitTask() {
        return mInitTask;
    }

    public ExecutorService getTaskExecutor() {
        return mTaskExecutor;
    }

    public ExecutorService getCallbackExecutor() {
        return mCallbackExecutor;
    }
}

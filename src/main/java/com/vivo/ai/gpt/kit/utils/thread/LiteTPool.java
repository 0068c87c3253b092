package com.vivo.ai.gpt.kit.utils.thread;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The kit's small thread pool: each name gets one single-thread executor, so the tasks of one
 * name run in order, off the caller's thread.
 */
public final class LiteTPool {
    private static final LiteTPool INSTANCE = new LiteTPool();

    private final ConcurrentHashMap<String, ExecutorService> singles = new ConcurrentHashMap<>();

    private LiteTPool() {
    }

    public static LiteTPool getInst() {
        return INSTANCE;
    }

    public void runSingle(Runnable task, String name) {
        singles.computeIfAbsent(name, key -> Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "LiteTPool-" + key);
            thread.setDaemon(true);
            return thread;
        })).execute(task);
    }
}

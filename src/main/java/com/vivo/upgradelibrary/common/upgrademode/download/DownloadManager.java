/*
 * Process-wide singleton that admits at most one DownloadTask at a time and runs it on a single
 * background thread. enqueue records the task and hands it to the executor. The task leaves the
 * list through remove, which cancel() or the posted success and failure runnables call, and only
 * then can a new task be accepted. isRunning reports whether the list is non-empty.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * <p> APK下载管理
 */
public final class DownloadManager {
    /**
     * 下载任务队列
     */
    private ArrayList<DownloadTask> tasks;

    private static final Executor executor = Executors.newSingleThreadExecutor();

    private static final class InstanceHolder {

        private static DownloadManager instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    private DownloadManager() {

        tasks = new ArrayList<DownloadTask>(1);
    }

    /**
     * 入队并实现下载任务
     *
     * @param task 下载任务
     */
    public synchronized void enqueue(DownloadTask task) {

        if (task == null) {

            return;
        }

        // A second enqueue while a task is still listed is silently ignored, so duplicate starts
        // are dropped.
        if (tasks.size() != 0) {

            return;
        }

        tasks.add(task);

        executor.execute(task);
    }

    /**
     * 移除下载队列中的某一个任务
     *
     * @param task 下载任务
     */
    public synchronized void remove(DownloadTask task) {

        if (tasks != null && tasks.size() > 0) {

            tasks.remove(task);
        }
    }

    /**
     * 取消所有下载任务
     */
    public synchronized void cancelAll() {

        if (tasks != null && tasks.size() > 0) {

            // 取消任务时会从队列中移除，因此遍历副本
            for (DownloadTask task : new ArrayList<DownloadTask>(tasks)) {

                task.cancel();
            }
        }
    }

    /**
     * 下载状态
     *
     * @return 是否在下载中
     */
    public boolean isRunning() {

        return tasks != null && tasks.size() > 0;
    }
}

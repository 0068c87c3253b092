/*
 * Runs work off the main thread on lazily created static executors and posts callbacks back
 * through a handler on the main looper. Each getter is synchronized, so the first call creates its
 * pool and later calls share it. The listener and task variants chain three steps: the main thread
 * first, then the worker pool, then a post back to a handler. Most of the plain run and execute
 * variants hand the runnable to the same worker pool.
 */
package com.android.notes.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Background work and main-thread posting: a shared worker pool, an I/O pool, a thumbnail pool and a
 * single-thread executor, all real executors with named daemon threads.
 */
public class ThreadUtils {
    private static final String TAG = "ThreadUtils";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static ExecutorService sExecutor;
    private static ExecutorService sIoExecutor;
    private static ExecutorService sThumbnailExecutor;
    private static ExecutorService sSingleExecutor;

    /**
     * Each pool gets its own counter, so thread names run from 1 within a pool, e.g. notes_io#1 to
     * notes_io#4; daemon threads do not keep the JVM alive on their own.
     */
    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger(1);
        return r -> {
            Thread thread = new Thread(r, name + "#" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two pools;
     * only this getter also replaces a pool that has been shut down.
     */
    public static synchronized ExecutorService getExecutor() {
        if (sExecutor == null || sExecutor.isShutdown()) {
            // A cached pool makes threads on demand and reuses idle ones, with no upper bound on
            // their number.
            sExecutor = Executors.newCachedThreadPool(factory("notes_worker"));
        }
        return sExecutor;
    }

    public static synchronized ExecutorService getIoExecutor() {
        if (sIoExecutor == null) {
            // At most four I/O tasks run at once; further ones wait in the pool's queue.
            sIoExecutor = Executors.newFixedThreadPool(4, factory("notes_io"));
        }
        return sIoExecutor;
    }

    public static synchronized ExecutorService getThumbnailExecutor() {
        if (sThumbnailExecutor == null) {
            sThumbnailExecutor = Executors.newFixedThreadPool(2, factory("notes_thumbnail"));
        }
        return sThumbnailExecutor;
    }

    public static synchronized ExecutorService getSingleExecutor() {
        if (sSingleExecutor == null) {
            // One thread runs the submitted tasks one at a time, in the order they were submitted.
            sSingleExecutor = Executors.newSingleThreadExecutor(factory("notes_single"));
        }
        return sSingleExecutor;
    }

    /**
     * This is RxJava's shared I/O scheduler, not the notes_io pool above.
     */
    public static Scheduler getIoScheduler() {
        return Schedulers.io();
    }

    /**
     * Shuts the shared worker pool down; running tasks finish, the next getExecutor call makes a new
     * pool.
     */
    public static synchronized void shutdownExecutor() {
        if (sExecutor != null) {
            sExecutor.shutdown();
            // Clearing the field makes the next getExecutor call build a fresh pool.
            sExecutor = null;
        }
    }

    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    /**
     * onStart and onEnd run on the main thread, before and after the runnable runs on the pool.
     */
    public static void execute(final Runnable runnable, final TaskListener listener) {
        // Submitting from inside this post means the runnable is queued only after onStart has run
        // on the main thread, whatever thread calls this.
        MAIN_HANDLER.post(() -> {
            if (listener != null) {
                listener.onStart();
            }
            getExecutor().execute(() -> {
                try {
                    runnable.run();
                } finally {
                    if (listener != null) {
                        MAIN_HANDLER.post(listener::onEnd);
                    }
                }
            });
        });
    }

    public static void execute(LabelQueryTask task) {
        executeTask(task, null);
    }

    public static void executeTask(LabelQueryTask task) {
        executeTask(task, null);
    }

    /**
     * Runs doInBackground on the worker pool and hands its result to onPostExecute on the given
     * handler (the main thread when null).
     */
    public static void executeTask(final LabelQueryTask task, Handler handler) {
        final Handler target = handler != null ? handler : MAIN_HANDLER;
        getExecutor().execute(() -> {
            Object result = null;
            try {
                // When doInBackground throws, the exception is logged and result stays null, so
                // onPostExecute still runs, with null.
                result = task.doInBackground();
            } catch (Exception e) {
                LogUtils2.e(TAG, "executeTask doInBackground failed", e);
            }
            // The lambda below needs an effectively final copy, because result is assigned twice.
            final Object data = result;
            // onPostExecute runs on the target handler's thread, after doInBackground has
            // finished.
            target.post(() -> task.onPostExecute(data));
        });
    }

    public static void runAsync(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static void executeInBackground(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static void runOnWorker(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static void runOnWorkThread(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    /**
     * The only variant here that uses the fixed four-thread I/O pool.
     */
    public static void runOnIo(Runnable runnable) {
        getIoExecutor().execute(runnable);
    }

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    /**
     * A query run off the main thread whose result is handed back on the main thread.
     */
    public static abstract class LabelQueryTask {
        /**
         * Runs on a worker thread; a null return, or a throw, reaches onPostExecute as null.
         */
        protected abstract Object doInBackground();

        protected void onPostExecute(Object result) {
        }
    }

    public interface SuccessCallback {
        void onSuccess(Object result);
    }

    public interface TaskListener {
        void onStart();

        void onEnd();
    }
}

/*
 * Runs SimpleTask work on a shared cached thread pool and delivers the result or the error back on
 * the main thread through one main-looper handler. runOnUiThread runs at once when called on the
 * main thread and posts otherwise.
 */
package com.vivo.penengine.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs engine work on an IO thread or on the main thread.
 */
public class ThreadUtils {
    private static final String TAG = "ThreadUtils";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * The cached pool creates threads as needed and reuses idle ones.
     */
    private static final ExecutorService IO_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * A background task; its result is handed to onSuccess on the main thread.
     */
    public abstract static class SimpleTask<T> {
        public abstract T doInBackground() throws Throwable;

        public void onSuccess(T result) {
        }

        public void onFail(Throwable t) {
            // The default only logs the error; subclasses override this to react to it.
            LogUtil.e(TAG, "task failed", t);
        }
    }

    public static <T> void executeByIO(SimpleTask<T> task) {
        IO_EXECUTOR.execute(() -> {
            try {
                // Any Throwable, including Errors, goes to onFail on the main thread instead of
                // ending the pool thread.
                T result = task.doInBackground();
                runOnUiThread(() -> task.onSuccess(result));
            } catch (Throwable t) {
                runOnUiThread(() -> task.onFail(t));
            }
        });
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously, before this call returns; from any
        // other thread it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}

package com.android.notes.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Tasks posted on the main thread under an id, so that the editor can cancel them by id.
 */
public final class PendingTaskHelper {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final SparseArray<Runnable> TASKS = new SparseArray<>();

    private PendingTaskHelper() {
    }

    public static synchronized void cancel(int id) {
        Runnable task = TASKS.get(id);
        if (task != null) {
            HANDLER.removeCallbacks(task);
            TASKS.remove(id);
        }
    }
}

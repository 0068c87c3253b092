/*
 * Queues Runnables onto its own background HandlerThread, which the static initializer starts at
 * maximum priority, so the tasks run one by one in posting order. The single shared instance from
 * getInstance can post tasks and can also withdraw tasks that have not started yet.
 */
package com.android.notes.utils;

import android.os.Handler;
import android.os.HandlerThread;

public final class NoteWidgetWorker {
    private static NoteWidgetWorker instance = null;
    private static HandlerThread workThread = new HandlerThread("NoteWidgetWorkThread");
    private static Handler handler;

    private NoteWidgetWorker() {

    }

    static {
        workThread.setPriority(Thread.MAX_PRIORITY);
        workThread.start();
        handler = new Handler(workThread.getLooper());
    }

    public static NoteWidgetWorker getInstance() {
        if (instance == null) {
            instance = new NoteWidgetWorker();
        }
        return instance;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public void removeTask(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}

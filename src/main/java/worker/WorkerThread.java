/*
 * Creates one HandlerThread lazily, starts it in the constructor and never quits it; its Handler
 * runs posted work in order on that single thread, and the synchronized getInstance makes only
 * one.
 */
package worker;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The shared background thread of the documents lists, with its handler.
 */
public final class WorkerThread {
    private static WorkerThread instance;
    private final Handler handler;

    private WorkerThread() {
        HandlerThread thread = new HandlerThread("document-worker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized WorkerThread getInstance() {
        if (instance == null) {
            instance = new WorkerThread();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}

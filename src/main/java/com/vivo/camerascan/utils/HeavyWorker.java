/*
 * Provides two background HandlerThreads for long tasks, a general one and one for IO, both
 * started at class load. post queues a runnable on one of them, so tasks on the same queue run in
 * order and one slow task delays only its own queue.
 */
package com.vivo.camerascan.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class HeavyWorker {
    private static HandlerThread thread = new HandlerThread("VTouch-HeavyWorkerThread");
    private static HandlerThread ioThread = new HandlerThread("VTouch-HeavyWorkerThread-IO");
    private static Handler handler = null;
    private static Handler ioHandler = null;


    private HeavyWorker() {
    }

    /**
     * Returns only the general handler; the IO thread is reachable only through post with type 1.
     */
    public Handler getHandler() {
        return handler;
    }

    public static HeavyWorker getInstance() {
        return HeavyWorker.WorkerHolder.instance;
    }

    static {
        thread.start();
        ioThread.start();
        handler = new Handler(thread.getLooper());
        ioHandler = new Handler(ioThread.getLooper());
    }

    public void post(Runnable runnable) {
        post(0, runnable);
    }

    public void post(int type, Runnable runnable) {
        // Type 1 goes to the IO thread, and 0 or any other value, such as 5, goes to the general
        // thread.
        switch (type) {
            case 1:
                ioHandler.post(runnable);
                break;
            case 0:
            default:
                handler.post(runnable);
                break;
        }
    }

    public static class WorkerHolder {
        private static HeavyWorker instance = new HeavyWorker();
    }

}

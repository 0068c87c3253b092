/*
 * Runs posted Runnables one at a time, in posting order, on one background HandlerThread. The
 * thread starts at maximum priority when the class loads, and getInstance hands out a single
 * shared object whose post forwards to that thread's Handler.
 */
package com.android.notes.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class NoteWidgetPoster {
    private static NoteWidgetPoster instance = null;
    private static HandlerThread workThread = new HandlerThread("NoteWidgetWorkThread");
    private static Handler handler;

    private NoteWidgetPoster() {

    }

    static {
        workThread.setPriority(Thread.MAX_PRIORITY);
        workThread.start();
        handler = new Handler(workThread.getLooper());
    }

    public static NoteWidgetPoster getInstance() {
        if (instance == null) {
            instance = new NoteWidgetPoster();
        }
        return instance;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}

/*
 * Owns one background HandlerThread for camera work, started once when the class loads. It exposes
 * a Handler on that thread's looper, so posted runnables run one at a time in posting order.
 */
package com.vivo.camerascan.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class CameraThread {
     private static HandlerThread thread = new HandlerThread("VTouch-CameraHandlerThread");
     private static Handler handler = null;
    private CameraThread() {
    }

    public Handler getHandler() {
        return handler;
    }


    public static CameraThread getInstance() {
        return SingletonHolder.instance;
    }

    public static class SingletonHolder {
        private static CameraThread instance = new CameraThread();
    }

    static {
        thread.start();
        // This static block comes after the field initializers, so it replaces the null handler
        // with one bound to the running thread's looper.
        handler = new Handler(thread.getLooper());
    }
}

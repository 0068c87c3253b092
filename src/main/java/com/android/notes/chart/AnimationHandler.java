package com.android.notes.chart;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs the charts' scroll animations on one background thread, so that a running animation, which
 * sleeps between its frames, does not hold up the main thread.
 */
public class AnimationHandler extends Handler {
    private static AnimationHandler instance;

    private AnimationHandler(HandlerThread thread) {
        super(thread.getLooper());
    }

    public static synchronized AnimationHandler getInstance() {
        if (instance == null) {
            HandlerThread thread = new HandlerThread("chart-animation");
            thread.start();
            instance = new AnimationHandler(thread);
        }
        return instance;
    }

    /** Runs the animation after the delay, in milliseconds. */
    public boolean post(Runnable r, int delayMillis) {
        return postDelayed(r, delayMillis);
    }
}

package com.vivo.camerascan.camera2.cameralayer;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.android.notes.utils.NoteLog;

/**
 * Repeats Camera1 auto focus while the preview runs: each finished focus schedules the next one
 * after the focus delay. stop cancels a running focus and the schedule; resume schedules it again.
 */
public class AutoFocusController implements Camera.AutoFocusCallback {

    private static final String TAG = "AutoFocusController";

    private final Camera camera;
    private final Handler handler;
    private long focusDelay;
    private boolean running;
    private boolean focusing;

    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            focus();
        }
    };

    public AutoFocusController(Context context, Camera camera) {
        this.camera = camera;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setFocusDelay(long delay) {
        this.focusDelay = delay;
    }

    /**
     * Focuses at once, then every focusDelay after each finished focus.
     */
    public synchronized void start() {
        running = true;
        focus();
    }

    /**
     * Like start, but the first focus waits for the focus delay.
     */
    public synchronized void resume() {
        running = true;
        handler.removeCallbacks(focusTask);
        handler.postDelayed(focusTask, focusDelay);
    }

    public synchronized void stop() {
        running = false;
        handler.removeCallbacks(focusTask);
        if (focusing) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                NoteLog.warn(TAG, "cancelAutoFocus failed: " + e.getMessage());
            }
            focusing = false;
        }
    }

    private synchronized void focus() {
        if (!running || focusing || camera == null) {
            return;
        }
        try {
            camera.autoFocus(this);
            focusing = true;
        } catch (RuntimeException e) {
            // The camera refuses focus while it is not previewing; the next try follows the delay.
            NoteLog.warn(TAG, "autoFocus failed: " + e.getMessage());
            handler.postDelayed(focusTask, focusDelay);
        }
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        focusing = false;
        if (running) {
            handler.removeCallbacks(focusTask);
            handler.postDelayed(focusTask, focusDelay);
        }
    }
}

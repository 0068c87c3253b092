package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the vendor's push SDK. An ordinary phone has no vendor push service, so turning
 * push on or off fails: the listener hears state 101 (service not supported) on the main looper.
 */
public class PushManager {

    private static final int STATE_NOT_SUPPORTED = 101;
    private static PushManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;

    public static synchronized PushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void initialize() {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        report(listener);
    }

    public void turnOffPush(IPushActionListener listener) {
        report(listener);
    }

    private void report(IPushActionListener listener) {
        if (listener != null) {
            handler.post(() -> listener.onStateChanged(STATE_NOT_SUPPORTED));
        }
    }
}

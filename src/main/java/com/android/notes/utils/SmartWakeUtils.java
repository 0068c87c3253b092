package com.android.notes.utils;

import android.app.Activity;
import android.os.PowerManager;
import android.view.WindowManager;

/**
 * Keeps a screen woken by the pen (smart wake) on while the handwriting page is open, and lets a
 * drawing screen show over the lock screen.
 */
public class SmartWakeUtils {
    private static final String TAG = "SmartWakeUtils";
    private static PowerManager.WakeLock wakeLock;

    /** Turns the screen on and keeps it on until release. */
    public static synchronized void acquire(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.setTurnScreenOn(true);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (wakeLock == null) {
            PowerManager pm = activity.getSystemService(PowerManager.class);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "notes:smart_wake");
                wakeLock.setReferenceCounted(false);
            }
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire(10 * 60 * 1000L);
        }
        Logger.debug(TAG, "acquire");
    }

    public static synchronized void release(Activity activity) {
        if (activity != null) {
            activity.setTurnScreenOn(false);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        Logger.debug(TAG, "release");
    }

    public static void setShowWhenLocked(Activity activity) {
        if (activity != null) {
            activity.setShowWhenLocked(true);
        }
    }

    public static void clearShowWhenLocked(Activity activity) {
        if (activity != null) {
            activity.setShowWhenLocked(false);
        }
    }
}

package com.android.notes.alarm.vibration;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.android.notes.utils.Logger;

/**
 * Vibration patterns of the alarm: fixed waveforms chosen by vibration id (10 and up), and the
 * dynamic vibration that accompanies a built-in ringtone.
 */
public class AlarmVibrationController {
    private static final String TAG = "AlarmVibrationController";

    /** Switched off where the device has no vibrator. */
    public static boolean vibrationEnabled = true;

    private static final long[][] TIMINGS = {
            {0, 500, 500},
            {0, 200, 100, 200, 600},
            {0, 100, 100, 100, 100, 100, 700},
            {0, 800, 400, 300, 400},
    };
    private static final int[][] AMPLITUDES = {
            {0, 255, 0},
            {0, 255, 0, 180, 0},
            {0, 255, 0, 200, 0, 150, 0},
            {0, 255, 0, 120, 0},
    };

    private static int index(int vibrationId) {
        return Math.floorMod(vibrationId - 10, TIMINGS.length);
    }

    public static long[] getTimings(int vibrationId) {
        return TIMINGS[index(vibrationId)];
    }

    public static int[] getAmplitudes(int vibrationId) {
        return AMPLITUDES[index(vibrationId)];
    }

    /**
     * Vibrates in a rhythm taken from the ringtone name, so each built-in ringtone keeps its own
     * pattern; repeats while loop is set.
     */
    public static void startDynamicVibration(Context context, String ringtoneName, boolean loop) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            vibrationEnabled = false;
            return;
        }
        int id = 10 + (ringtoneName == null ? 0 : Math.floorMod(ringtoneName.hashCode(), TIMINGS.length));
        Logger.d(TAG, "startDynamicVibration ringtone=" + ringtoneName + ", pattern=" + index(id));
        vibrator.vibrate(VibrationEffect.createWaveform(getTimings(id), getAmplitudes(id), loop ? 0 : -1));
    }

    public static void cancelVibration(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}

package com.android.notes.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;

import eventbus.EventBus;

/**
 * Reminder scheduling as the synergy and to-do code reach it: whether setting a reminder first
 * needs the exact-alarm permission, and reminder changes (added, changed, cancelled) handed to the
 * alarm components over the app's event bus.
 */
public class AudioPermissionUtils {
    private static volatile AudioPermissionUtils sInstance;
    private final Context context;

    private AudioPermissionUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AudioPermissionUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AudioPermissionUtils.class) {
                if (sInstance == null) {
                    sInstance = new AudioPermissionUtils(context);
                }
            }
        }
        return sInstance;
    }

    /** True when exact alarms need a permission the app does not hold yet. */
    public boolean isCheckRequired() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        return alarmManager != null && !alarmManager.canScheduleExactAlarms();
    }

    /** Posts the reminder change to the event bus subscribers. */
    public void dispatch(Object event) {
        if (event != null) {
            EventBus.getInstance().post(event);
        }
    }
}

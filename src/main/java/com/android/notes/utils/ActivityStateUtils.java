package com.android.notes.utils;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Which activities are paused, as they report it (an activity that regains focus after resuming
 * reports itself running again).
 */
public class ActivityStateUtils {
    private static final Map<Activity, Boolean> PAUSED = Collections.synchronizedMap(new WeakHashMap<>());

    public static void setPaused(boolean paused, Activity activity) {
        if (activity == null) {
            return;
        }
        if (paused) {
            PAUSED.put(activity, Boolean.TRUE);
        } else {
            PAUSED.remove(activity);
        }
    }
}

package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Keeps the screen on while an activity that draws or writes is in front: attach when it starts,
 * detach when it ends.
 */
public class ScreenOnUtils {
    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext();
    }

    public static void attach(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void detach(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}

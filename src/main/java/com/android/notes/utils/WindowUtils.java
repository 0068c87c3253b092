package com.android.notes.utils;

import android.app.Activity;

/**
 * Whether an activity runs in a freeform (floating) window: the same as
 * {@link StaticUtils#isWindowModeFreeForm}.
 */
public class WindowUtils {

    public static boolean isInFreeFormWindow(Activity activity) {
        return activity != null && StaticUtils.isWindowModeFreeForm(activity);
    }
}

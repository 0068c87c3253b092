package com.android.notes.utils;

import android.app.Activity;
import android.view.View;

/**
 * The view a snackbar of a screen is anchored to: the activity's content area. No anchor (null)
 * for a missing or finishing activity.
 */
public class BarAnchorHelper {

    public static View getAnchorView(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity.findViewById(android.R.id.content);
    }
}

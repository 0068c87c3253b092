/*
 * Reads the night bits of the configuration's uiMode. A null context counts as day, so callers
 * fall back to day colours.
 */
package com.android.notes.paintingkit.utils;

import android.content.Context;
import android.content.res.Configuration;

/** Whether the kit draws its night colours. */
public final class NightModeUtils {
    private NightModeUtils() {
    }

    public static boolean isNightMode(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}

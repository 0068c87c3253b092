/*
 * Keeps the application configuration's last known orientation and tells the listener only when it
 * flips between landscape and not landscape. The constructor records the starting orientation. The
 * owner must call onConfigurationChanged, because the helper registers for nothing itself.
 */
package com.android.notes.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Watches the screen's orientation; the listener hears each change when the configuration is
 * read again.
 */
public class DisplayModeHelper {

    public interface Listener {
        void onModeChanged(boolean isLandscape);
    }

    private Listener listener;
    private boolean landscape;

    public DisplayModeHelper() {
        landscape = readLandscape();
    }

    private static boolean readLandscape() {
        Context context = ApplicationUtils.getApplication();
        // With no application available, the orientation counts as not landscape.
        return context != null && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onConfigurationChanged() {
        boolean now = readLandscape();
        if (now != landscape) {
            landscape = now;
            if (listener != null) {
                // The field is updated before the listener runs.
                listener.onModeChanged(now);
            }
        }
    }
}

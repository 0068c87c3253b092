package com.android.notes.utils;

import android.content.Context;

/**
 * Whether the settings may open online pages: only after the user agreed to the full (online)
 * service.
 */
public class SettingsUtils {

    public static boolean isNetworkAllowed(Context context) {
        return context != null && PrivacyUtils.isFullMode(context);
    }
}

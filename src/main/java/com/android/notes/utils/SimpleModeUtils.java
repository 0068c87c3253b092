package com.android.notes.utils;

import appstate.AppStateUtils;

/**
 * Simple mode: the app runs with the basic (offline) service the user chose on first run, so the
 * sync and online parts are left out.
 */
public class SimpleModeUtils {

    public static boolean isEnabled() {
        return AppStateUtils.isBasicMode();
    }
}

package com.android.notes.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Barrier-free (accessibility) mode: on while a screen reader explores by touch. Screens then use
 * plain high-contrast bars.
 */
public class BarrierFreeHelper {

    /** Nothing to prepare: the state is read live from the accessibility manager. */
    public static void init() {
    }

    public static boolean isEnabled(Context context) {
        AccessibilityManager manager = context == null ? null : context.getSystemService(AccessibilityManager.class);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}

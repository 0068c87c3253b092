/*
 * Reads the TalkBack state once, when the class first loads, then follows touch-exploration
 * changes through a listener; with no application context at load time the flag stays false and is
 * never updated.
 */
package com.android.notes.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Whether TalkBack (touch exploration) is on, kept current by the accessibility manager.
 */
public class AccessibilityState {
    public static volatile boolean talkBackEnabled;

    static {
        Context context = ApplicationUtils.getApplication();
        AccessibilityManager manager = context == null ? null : context.getSystemService(AccessibilityManager.class);
        if (manager != null) {
            talkBackEnabled = manager.isEnabled() && manager.isTouchExplorationEnabled();
            manager.addTouchExplorationStateChangeListener(enabled -> talkBackEnabled = enabled);
        }
    }
}

/*
 * Tracks whether touch exploration is on and makes chosen views announce themselves as a button or
 * an image button. The flag is set once when the class loads and kept current by a touch
 * exploration listener. Each role call replaces the view's accessibility delegate.
 */
package com.android.notes.utils;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Roles TalkBack announces for views that act as buttons, and whether TalkBack is on.
 */
public class TalkBackUtils {
    public static volatile boolean isTalkBackEnabled;

    static {
        // Without an application at class load, the flag stays false and is never updated.
        android.content.Context context = ApplicationUtils.getApplication();
        android.view.accessibility.AccessibilityManager manager = context == null ? null
                : context.getSystemService(android.view.accessibility.AccessibilityManager.class);
        if (manager != null) {
            isTalkBackEnabled = manager.isEnabled() && manager.isTouchExplorationEnabled();
            // Later changes follow touch exploration alone, not the overall accessibility switch.
            manager.addTouchExplorationStateChangeListener(enabled -> isTalkBackEnabled = enabled);
        }
    }

    private static void setRole(View view, final String className) {
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                // Keeps the default node info; only the announced class name changes.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(className);
            }
        });
    }

    public static void setButtonRole(View view) {
        setRole(view, Button.class.getName());
    }

    public static void setImageButtonRole(View view) {
        setRole(view, ImageButton.class.getName());
    }
}

/*
 * Static helpers that set how views present themselves to accessibility services, plus a TalkBack
 * snapshot that updateTalkBackStatus writes to five volatile flags. Most setters funnel into
 * describe, which installs a new AccessibilityDelegate on each call. A view holds one delegate, so
 * a later call replaces what an earlier one set, and class name, role and hint only combine when
 * given in a single describe call. Content descriptions are set on the view itself and are not
 * touched by the delegate.
 */
package com.android.notes.utils;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

/**
 * Accessibility helpers: the TalkBack state (read by updateTalkBackStatus, kept under the names the
 * callers read) and the role, class name, description and state that a view announces.
 */
public class AccessibilityUtils {
    /**
     * After updateTalkBackStatus all five flags hold the same value; nothing else in this class
     * writes them.
     */
    public static volatile boolean talkBackEnabled;
    public static volatile boolean isTalkBackOn;
    public static volatile boolean accessibilityEnabled;
    public static volatile boolean sAccessibilityEnabled;
    public static volatile boolean enabled;

    /**
     * TalkBack counts as on only when accessibility is enabled and touch exploration is on; a null
     * context or a missing service gives false, which is still written to every flag.
     */
    public static void updateTalkBackStatus(Context context) {
        boolean on = false;
        if (context != null) {
            AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            on = am != null && am.isEnabled() && am.isTouchExplorationEnabled();
        }
        talkBackEnabled = on;
        isTalkBackOn = on;
        accessibilityEnabled = on;
        sAccessibilityEnabled = on;
        enabled = on;
    }

    /**
     * Sets what the view announces: its class name, role, hint and selected state (each null leaves
     * that part as the view has it).
     */
    private static void describe(View view, final CharSequence className, final CharSequence role,
                                 final CharSequence hint, final Boolean selected) {
        if (view == null) {
            return;
        }
        // The delegate captures the four arguments; a null one leaves that part as the default
        // node info fills it in.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (className != null) {
                    info.setClassName(className);
                }
                if (role != null) {
                    // The role goes into the node's extras under this key rather than through a
                    // setter.
                    info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", role);
                }
                if (hint != null) {
                    info.setHintText(hint);
                }
                // Boxed so that null can mean leave unchanged; a non-null value is unboxed here.
                if (selected != null) {
                    info.setSelected(selected);
                }
            }
        });
    }

    /**
     * Same as setClassName; cls must not be null, since getName runs before describe checks the
     * view.
     */
    public static void setAccessibilityClassName(View view, Class<?> cls) {
        describe(view, cls.getName(), null, null, null);
    }

    public static void setClassName(View view, Class<?> cls) {
        describe(view, cls.getName(), null, null, null);
    }

    /**
     * This method and the six after it all make the same call: the view is announced with the
     * Button class name, replacing any delegate set before.
     */
    public static void setAccessibilityButtonRole(View view) {
        describe(view, Button.class.getName(), null, null, null);
    }

    public static void setButtonRole(View view) {
        describe(view, Button.class.getName(), null, null, null);
    }

    public static void setButtonAccessibility(View view) {
        describe(view, Button.class.getName(), null, null, null);
    }

    public static void markAsButton(View view) {
        describe(view, Button.class.getName(), null, null, null);
    }

    public static void initAccessibility(View view) {
        describe(view, Button.class.getName(), null, null, null);
    }

    public static void setupAccessibility(View view) {
        describe(view, Button.class.getName(), null, null, null);
    }

    public static void setupLinkAccessibility(View view) {
        describe(view, Button.class.getName(), null, null, null);
    }

    /**
     * Only marks the view important for accessibility; it installs no delegate.
     */
    public static void setup(View view) {
        if (view != null) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Passing only a role replaces a Button class name set earlier by another helper, because
     * describe installs a new delegate.
     */
    public static void setRoleDescription(View view, CharSequence role) {
        describe(view, null, role, null, null);
    }

    public static void setAccessibilityHint(View view, CharSequence hint) {
        describe(view, null, null, hint, null);
    }

    /**
     * The description is set on the view itself, so the delegate installed next does not overwrite
     * it.
     */
    public static void setAccessibilityButtonDescription(View view, CharSequence description) {
        if (view != null) {
            view.setContentDescription(description);
        }
        describe(view, Button.class.getName(), null, null, null);
    }

    public static void initAccessibilityWithText(View view, CharSequence description) {
        setAccessibilityButtonDescription(view, description);
    }

    public static void setAccessibilityDescription(View view, CharSequence description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    public static void setContentDescription(View view, CharSequence description) {
        setAccessibilityDescription(view, description);
    }

    public static void setAccessibleText(View view, CharSequence description) {
        setAccessibilityDescription(view, description);
    }

    public static void setAccessibilityText(View view, CharSequence description) {
        setAccessibilityDescription(view, description);
    }

    public static void setClickDescription(View view, CharSequence description) {
        setAccessibilityDescription(view, description);
    }

    /**
     * The view announces its description followed by its state ("selected" / "not selected").
     */
    public static void setSelectState(View view, CharSequence state, boolean selected, CharSequence description) {
        if (view == null) {
            return;
        }
        // Description "Pen" and state "selected" become "Pen,selected".
        view.setContentDescription(description + "," + state);
        // The selected flag is always given, so it overrides the node's own selected state.
        describe(view, Button.class.getName(), null, null, selected);
    }

    public static void setHeading(View view) {
        if (view != null) {
            view.setAccessibilityHeading(true);
        }
    }

    public static void announce(View view, CharSequence text) {
        if (view != null) {
            view.announceForAccessibility(text);
        }
    }

    public static void requestAccessibilityFocus(View view) {
        if (view != null) {
            // Moves accessibility focus to the view, then sends a focused event so services hear
            // of it.
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}

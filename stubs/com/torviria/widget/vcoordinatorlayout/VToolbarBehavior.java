package com.torviria.widget.vcoordinatorlayout;

import android.view.View;

import com.torviria.widget.toolbar.VToolbar;

/**
 * Stand-in for the widget SDK's toolbar settings inside a coordinator layout: they are kept as
 * tags of the toolbar view, and binding puts the toolbar into the coordinator's app bar.
 */
public final class VToolbarBehavior {
    private static final int KEY_IN_COORDINATOR = 0x7f7f0001;
    private static final int KEY_TYPE = 0x7f7f0002;
    private static final int KEY_LOGO = 0x7f7f0003;

    private VToolbarBehavior() {
    }

    public static void setEnabledInCoordinator(View toolbar, boolean enabled) {
        if (toolbar != null) {
            toolbar.setTag(KEY_IN_COORDINATOR, enabled);
        }
    }

    public static void setToolbarType(View toolbar, int type) {
        if (toolbar != null) {
            toolbar.setTag(KEY_TYPE, type);
        }
    }

    public static void initToolbar(View toolbar) {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public static void setTitleLogo(View toolbar, boolean logo) {
        if (toolbar != null) {
            toolbar.setTag(KEY_LOGO, logo);
        }
    }

    /** Ties the toolbar to the coordinator whose app bar it sits in. */
    public static void bindToolbar(VCoordinatorLayout coordinatorLayout, View toolbar) {
        if (toolbar instanceof VToolbar) {
            toolbar.setTag(KEY_IN_COORDINATOR, coordinatorLayout != null);
        }
    }
}

package com.torviria.widget.vlinearmenu;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the widget SDK's menu item of the linear menu bar (minified name kept, as its
 * callers use it): an icon, a title and the action id the menu's click listener receives.
 */
public class a_2 {
    final Drawable icon;
    final CharSequence title;
    final int id;
    boolean enabled = true;
    /** The item's view, once the menu built it. */
    android.view.View view;

    public a_2(Drawable icon, CharSequence title, int id) {
        this.icon = icon;
        this.title = title;
        this.id = id;
    }

    /** Enables or disables the item. */
    public void v(boolean enabled) {
        this.enabled = enabled;
    }

    /** The item's view; null until the menu is built. */
    public android.view.View k() {
        return view;
    }
}

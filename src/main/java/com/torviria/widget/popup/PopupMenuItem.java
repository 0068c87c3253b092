package com.torviria.widget.popup;

import android.graphics.drawable.Drawable;

/**
 * A popup menu item built in one call: title, selected state, icon, red dot, enabled state, id.
 */
public class PopupMenuItem extends a_2 {
    public PopupMenuItem(CharSequence title) {
        super(title);
    }

    public PopupMenuItem(CharSequence title, boolean selected, Drawable icon, boolean redDot, boolean enabled,
            int id) {
        super(title);
        setSelected(selected);
        setIcon(icon);
        setRedDot(redDot);
        setEnabled(enabled);
        p(id);
    }
}

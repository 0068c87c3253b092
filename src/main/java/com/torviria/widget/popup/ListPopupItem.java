package com.torviria.widget.popup;

/**
 * A popup item of a menu bar's overflow list.
 */
public class ListPopupItem extends a_2 {
    public ListPopupItem(CharSequence title) {
        super(title);
    }
}

package com.android.notes.paintingkit.ui.easypicker.listener;

import android.content.Context;

/** An item picked in one of the easy picker's popups. */
public interface PopupListener {
    /** flag names the item (a colour, a pattern); title and content describe it. */
    void onPopupItemSelected(Context context, int flag, String title, String content);
}

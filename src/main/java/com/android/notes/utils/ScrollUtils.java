package com.android.notes.utils;

import android.widget.ListView;

/**
 * Brings a list row into view once the list has laid out.
 */
public class ScrollUtils {

    public static void scrollToPosition(final ListView listView, final int position) {
        if (listView == null || position < 0) {
            return;
        }
        listView.post(() -> listView.setSelection(position));
    }
}

package com.android.notes.paintingkit.utils;

import android.view.View;

/** Marks a view selected for drawing and for accessibility alike. */
public final class SelectionStateHelper {
    private SelectionStateHelper() {
    }

    public static void setSelectedState(View view, boolean selected) {
        if (view == null) {
            return;
        }
        view.setSelected(selected);
        view.setActivated(selected);
    }
}

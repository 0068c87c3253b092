package com.android.notes.templet;

/**
 * Which edit field of a template holds the editing focus (its index in the template, -1 none). A
 * touch that no template handler takes drops it.
 */
public final class EditFocusHelper {
    private static int focusIndex = -1;

    private EditFocusHelper() {
    }

    public static void setFocusIndex(int index) {
        focusIndex = index;
    }

    public static void clearFocus() {
        focusIndex = -1;
    }
}

package com.android.notes.utils;

/**
 * The window-size helper under this name: the same single instance as {@link DisplayUtils}.
 */
public class DisplayHelper {

    public static DisplayUtils getInstance() {
        return DisplayUtils.getInstance();
    }
}

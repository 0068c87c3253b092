package com.android.notes.utils;

/**
 * Whether the settings show two panes side by side (a list and its page): only on a large screen
 * laid out as a pad.
 */
public class ScreenModeUtils {

    public static boolean isMultiPaneMode() {
        return DeviceUtils3.isPad() && ScreenUtils.isLargeScreen(ApplicationUtils.getApplication());
    }
}

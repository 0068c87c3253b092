package com.android.notes.utils;

/**
 * Which editor and sync features this device shows. The cloud sync entry is a feature of the
 * domestic build; rich text styles, colours and search highlights are always on; the pad layout
 * of the style toolbar and the new list style follow the device type.
 */
public class CloudSyncDisplayUtils {

    public static boolean isShowCloudSync() {
        return !DisplayUtils.isExportProject();
    }

    /** Rich text styles (bold, colours, highlights) in the editor. */
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isSearchHighlightSupported() {
        return true;
    }

    public static boolean isColorSupported() {
        return true;
    }

    /** The pad's floating style toolbar, anchored at the selection. */
    public static boolean isP2() {
        return DeviceUtils3.isPad();
    }

    public static boolean isNewStyle() {
        return DeviceUtils3.isNewStyle();
    }
}

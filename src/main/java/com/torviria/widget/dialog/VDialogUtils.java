package com.torviria.widget.dialog;

/**
 * Switches of the dialog library's debug tools.
 */
public final class VDialogUtils {
    private VDialogUtils() {
    }

    /** Whether the leak tool also clears the dialog's pending messages (debug builds of the library). */
    public static boolean isLeakToolCheckEnable() {
        return Boolean.getBoolean("torviria.dialog.leakcheck");
    }
}

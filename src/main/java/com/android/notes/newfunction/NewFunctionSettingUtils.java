package com.android.notes.newfunction;

import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

/**
 * Both features are hidden on overseas ROMs. Auto bill also needs IS_ALLOW_BILL_ON.
 */
public class NewFunctionSettingUtils {

    public static boolean isAutoBillAllowed() {
        NoteLog.debug("NewFunctionSettingUtils", "IS_ALLOW_BILL_ON=" + StaticUtils.IS_ALLOW_BILL_ON);
        return StaticUtils.IS_ALLOW_BILL_ON && !StaticUtils.isOverseasRom();
    }

    public static boolean isDictationAllowed() {
        return !StaticUtils.isOverseasRom();
    }
}

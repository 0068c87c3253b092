package com.android.notes.newfunction;

import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

/**
 * Both features are hidden on overseas ROMs. Auto bill also needs billing allowed (DisplayUtils.sBillingAllowed).
 */
public class NewFunctionSettingUtils {

    public static boolean isAutoBillAllowed() {
        NoteLog.debug("NewFunctionSettingUtils", "IS_ALLOW_BILL_ON=" + DisplayUtils.sBillingAllowed);
        return DisplayUtils.sBillingAllowed && !StaticUtils.isOverseasRom();
    }

    public static boolean isDictationAllowed() {
        return !StaticUtils.isOverseasRom();
    }
}

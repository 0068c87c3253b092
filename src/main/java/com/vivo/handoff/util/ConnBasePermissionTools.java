/*
 * Reads integer flags from Android global settings and never writes them: the result is false
 * unless the device is provisioned, then true if either of two consent flags is set.
 */
package com.vivo.handoff.util;

import android.content.Context;
import android.provider.Settings;

public final class ConnBasePermissionTools {
    private static final int APP_AUTHED_STATUS = 1;
    public static final String APP_AUTH_STATUS = "app_auth_status";

    public static final String CONNBASE_PERMISSION_AGREED = "connbase_permission_agreed";
    public static final String DEVICE_PROVISIONED = "device_provisioned";
    private static final int LEAVE_DEVICE_PROVISIONED = 1;
    private static final int PERMISSION_AGREED_STATUS = 1;

    private ConnBasePermissionTools() {
    }

    /**
     * 获取connbase是否授权
     */
    public static boolean getConnectBasePermissionStatus(Context context) {
        if (context == null) {
            return false;
        }
        context = context.getApplicationContext();
        // The device must be provisioned, with device_provisioned equal to 1, before any consent
        // flag counts; a missing setting reads as 0 and so yields false.
        if (1 != Settings.Global.getInt(context.getContentResolver(),
                DEVICE_PROVISIONED, 0)) {
            return false;
        }
        // Either flag is enough: connbase_permission_agreed is checked first, then
        // app_auth_status, and each counts only when it reads exactly 1.
        if (1 == Settings.Global.getInt(context.getContentResolver(),
                CONNBASE_PERMISSION_AGREED, 0)) {
            return true;
        }

        if (1 == Settings.Global.getInt(context.getContentResolver(),
                APP_AUTH_STATUS, 0)) {
            return true;
        }

        return false;
    }
}

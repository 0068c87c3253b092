package com.vivo.ic.imei;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the vendor SDK's device-IMEI helper: asks the platform's TelephonyManager, which
 * refuses an app without the privileged phone-state permission; then the id is empty.
 */
public final class ImeiUtil {

    private ImeiUtil() {
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException | UnsupportedOperationException e) {
            return "";
        }
    }
}

package com.vivo.identifier;

import android.content.Context;

/**
 * Stand-in for the vendor's device-identifier service (OAID, VAID, AAID, UDID, GUID). An ordinary
 * phone has no such service: it reports no support and empty identifiers.
 */
public class IdentifierManager {

    public static boolean isSupported(Context context) {
        return false;
    }

    public static String getOAID(Context context) {
        return "";
    }

    public static String getVAID(Context context) {
        return "";
    }

    public static String getAAID(Context context) {
        return "";
    }

    public static String getUDID(Context context) {
        return "";
    }

    public static String getGUID(Context context) {
        return "";
    }
}

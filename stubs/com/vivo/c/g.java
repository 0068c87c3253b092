package com.vivo.c;

import android.os.Build;
import android.os.SystemProperties;

/** Stand-in for the vendor base library's system-property helper (its short internal name). */
public class g {

    /** A system property, or the default when unset. */
    public static String a(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    /** The product model: the vendor's model property, else the platform model. */
    public static String a() {
        return SystemProperties.get("ro.vivo.product.model", Build.MODEL);
    }
}

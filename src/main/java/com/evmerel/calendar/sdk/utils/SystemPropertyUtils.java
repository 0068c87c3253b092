/*
 * Static wrappers over android.os.SystemProperties; the two-argument form returns def when the key
 * is unset.
 */
package com.evmerel.calendar.sdk.utils;

import android.os.SystemProperties;

/**
 * Reads system properties.
 */
public class SystemPropertyUtils {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}

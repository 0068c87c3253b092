package com.vivo.ai.gpt.kit.utils;

import android.os.SystemProperties;

/**
 * Reads system properties for the kit (hosts, test switches, font settings). A property that is
 * unset, or cannot be read, gives the default.
 */
public final class SystemPropertiesCompat {

    private SystemPropertiesCompat() {
    }

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        try {
            return SystemProperties.get(key, def);
        } catch (Throwable e) {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            return SystemProperties.getInt(key, def);
        } catch (Throwable e) {
            return def;
        }
    }
}

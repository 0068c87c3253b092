package com.vivo.upgradelibrary.common.utils;

import android.os.SystemProperties;

/**
 * Stand-in for the upgrade SDK's system-property reader: the property's value, "" when unset.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    public static String getProperty(String name) {
        return SystemProperties.get(name, "");
    }
}

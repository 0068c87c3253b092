package com.vivo.ic.webview.util;

import android.content.Context;
import android.provider.Settings;

public class SystemProperties {
    /**
     * The secure setting's value, or defaultValue when it is unset or cannot be read.
     */
    public static String getSecureSetting(Context context, String key, String defaultValue) {
        try {
            String value = Settings.Secure.getString(context.getContentResolver(), key);
            return value != null ? value : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}

package com.evmerel.calendar.sdk.utils;

/**
 * Property helpers of the calendar SDK.
 */
public class ResourceUtils {
    public static String getPropertyString(String key, String def) {
        return SystemPropertyUtils.get(key, def);
    }
}

/*
 * Wraps Settings.System string, long and int reads and writes so that a null resolver or an empty
 * key never reaches the platform, and any exception is logged instead of thrown. Reads give a
 * fallback on failure: defaultString (null) for strings, 0 for longs, and the caller's value for
 * ints. Writes are silently skipped on bad input or failure, so callers get no signal that nothing
 * was stored.
 */
package com.vivo.upgradelibrary.common.utils;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.Logger;

public final class SystemSettingUtils {
    /**
     * Fallback returned by getSystemString for bad input or errors.
     */
    public static final String defaultString = null;

    public static String getSystemString(ContentResolver contentResolver, String key) {
        if (contentResolver == null || TextUtils.isEmpty(key)) {
            return defaultString;
        }
        String value = defaultString;
        try {
            // An absent key also yields null here, the same as a failed call.
            value = Settings.System.getString(contentResolver, key);
        } catch (Exception e) {
            Logger.error("SystemSettingUtils", "Exception:" + e, e);
        }
        return value;
    }

    public static void putSystemString(ContentResolver contentResolver, String key, String value) {
        // An empty value counts as bad input and is not written, so this method cannot set a
        // setting to empty text.
        if (contentResolver == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        try {
            Settings.System.putString(contentResolver, key, value);
        } catch (Exception e) {
            Logger.error("SystemSettingUtils", "Exception:" + e, e);
        }
    }

    public static long getSystemLong(ContentResolver contentResolver, String key) {
        long value = 0;
        if (contentResolver == null || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            // getLong without a default throws when the key is missing or not a number, so 0 is
            // returned for those cases as well as for a stored 0.
            value = Settings.System.getLong(contentResolver, key);
        } catch (Exception e) {
            Logger.error("SystemSettingUtils", "Exception:" + e, e);
        }
        return value;
    }

    public static void putSystemLong(ContentResolver contentResolver, String key, long value) {
        if (contentResolver == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            Settings.System.putLong(contentResolver, key, value);
        } catch (Exception e) {
            Logger.error("SystemSettingUtils", "Exception:" + e, e);
        }
    }

    public static int getSystemInt(ContentResolver contentResolver, String key, int value) {
        if (contentResolver == null || TextUtils.isEmpty(key)) {
            return value;
        }
        try {
            // value doubles as the default: it is returned for bad input and passed to getInt for
            // a missing key, and on an exception the caller's value is kept.
            value = Settings.System.getInt(contentResolver, key, value);
        } catch (Exception e) {
            Logger.error("SystemSettingUtils", "Exception:" + e, e);
        }
        return value;
    }

    public static void putSystemInt(ContentResolver contentResolver, String key, int value) {
        if (contentResolver == null || TextUtils.isEmpty(key)) {
            return;
        }
        try {
            // The platform can refuse writes to system settings; such an exception is logged and
            // the call returns normally.
            Settings.System.putInt(contentResolver, key, value);
        } catch (Exception e) {
            Logger.error("SystemSettingUtils", "Exception:" + e, e);
        }
    }
}

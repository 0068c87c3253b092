/*
 * Reads a nested bundle or a string array, returning the caller's default when the holder is null,
 * the value is missing, or the read throws; parcelables go to the inherited getParcelable.
 */
package com.android.notes.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Safe reads of intent and bundle extras under this name (see {@link BundleUtils}), plus a nested
 * bundle and a string array.
 */
public class IntentExtras extends BundleUtils {

    public static <T extends Parcelable> T getParcelableExtra(Intent intent, String key, T defaultValue) {
        return getParcelable(intent, key, defaultValue);
    }

    public static Bundle getBundleExtra(Intent intent, String key, Bundle defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        // A runtime exception from reading the extras gives the default instead of reaching the
        // caller.
        try {
            Bundle value = intent.getBundleExtra(key);
            return value != null ? value : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static String[] getStringArray(Bundle bundle, String key, String[] defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            // Both an absent key and a value of another type come back as null here, so either
            // gives the default.
            String[] value = bundle.getStringArray(key);
            return value != null ? value : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}

package com.android.notes.utils;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Extras of an Intent or a Bundle under this name: the same safe getters as {@link BundleUtils},
 * plus the ones only these callers use.
 */
public class IntentExtrasReader extends BundleUtils {

    public static <T> ArrayList<T> getArrayListExtra(Intent intent, String key, ArrayList<T> defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        return getArrayList(intent, key, defaultValue);
    }

    public static ArrayList<Integer> getIntegerArrayList(Bundle bundle, String key, ArrayList<Integer> defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            ArrayList<Integer> value = bundle.getIntegerArrayList(key);
            return value != null ? value : defaultValue;
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}

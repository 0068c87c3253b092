/*
 * Reads typed values from a Bundle or from an Intent's extras and returns the caller's default
 * instead of throwing. Each Intent overload gets the extras Bundle through extras() and then calls
 * the Bundle overload of the same type, so both paths follow one set of rules. Each Bundle
 * overload first asks has(). Only when that is true does it call the typed Bundle getter, inside a
 * catch that turns any RuntimeException into the default. The Extra-named methods at the end give
 * the same results as the plain Intent overloads.
 */
package com.android.notes.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads extras from an Intent or a Bundle, giving the default when the holder is null, the key is
 * missing, or the extras cannot be read (a malformed or foreign parcel throws while unparcelling).
 */
public class BundleUtils {
    private static final String TAG = "BundleUtils";

    /**
     * Gives null for a null intent, and also when getExtras throws a RuntimeException, which it
     * can while unparcelling extras it cannot read. The Bundle overloads then see null and return
     * the default, so a broken intent reads like one without extras.
     */
    private static Bundle extras(Intent intent) {
        if (intent == null) {
            return null;
        }
        try {
            return intent.getExtras();
        } catch (RuntimeException e) {
            LogUtils2.w(TAG, "getExtras failed: " + e);
            return null;
        }
    }

    /**
     * False for a null bundle, a missing key, or a containsKey that throws. containsKey unparcels
     * the bundle's data if it is still parcelled, so a malformed parcel is caught and logged here
     * before any typed getter runs. A key stored with a null value still counts as present.
     */
    private static boolean has(Bundle bundle, String key) {
        if (bundle == null) {
            return false;
        }
        try {
            return bundle.containsKey(key);
        } catch (RuntimeException e) {
            LogUtils2.w(TAG, "read failed: " + e);
            return false;
        }
    }

    /**
     * Once has() passes, the two-argument getString still returns defaultValue when the key holds
     * null or a value that is not a String, so a stored null never reaches the caller.
     */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getString(key, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static String getString(Intent intent, String key, String defaultValue) {
        return getString(extras(intent), key, defaultValue);
    }

    /**
     * A value of another type under the key gives defaultValue rather than a conversion: a long 5
     * stored under key yields defaultValue, not 5. getLong, getBoolean and getFloat below follow
     * the same rule for their own types.
     */
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getInt(key, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static int getInt(Intent intent, String key, int defaultValue) {
        return getInt(extras(intent), key, defaultValue);
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getLong(key, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static long getLong(Intent intent, String key, long defaultValue) {
        return getLong(extras(intent), key, defaultValue);
    }

    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getBoolean(key, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(Intent intent, String key, boolean defaultValue) {
        return getBoolean(extras(intent), key, defaultValue);
    }

    public static float getFloat(Bundle bundle, String key, float defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getFloat(key, defaultValue);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static float getFloat(Intent intent, String key, float defaultValue) {
        return getFloat(extras(intent), key, defaultValue);
    }

    /**
     * Unlike the primitive getters, once the key exists the result is whatever the one-argument
     * getParcelable returns. That is null for a stored null or for a value that is not a
     * Parcelable. defaultValue comes back only when the key is absent or the read throws. The
     * list, Serializable and int array getters below follow the same rule.
     */
    public static <T extends Parcelable> T getParcelable(Bundle bundle, String key, T defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getParcelable(key);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static <T extends Parcelable> T getParcelable(Intent intent, String key, T defaultValue) {
        return getParcelable(extras(intent), key, defaultValue);
    }

    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle bundle, String key, ArrayList<T> defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getParcelableArrayList(key);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static <T extends Parcelable> ArrayList<T> getParcelableArrayList(Intent intent, String key, ArrayList<T> defaultValue) {
        return getParcelableArrayList(extras(intent), key, defaultValue);
    }

    public static ArrayList<String> getStringArrayList(Bundle bundle, String key, ArrayList<String> defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getStringArrayList(key);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static ArrayList<String> getStringArrayList(Intent intent, String key, ArrayList<String> defaultValue) {
        return getStringArrayList(extras(intent), key, defaultValue);
    }

    public static ArrayList<CharSequence> getCharSequenceArrayList(Bundle bundle, String key, ArrayList<CharSequence> defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getCharSequenceArrayList(key);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static ArrayList<CharSequence> getCharSequenceArrayList(Intent intent, String key, ArrayList<CharSequence> defaultValue) {
        return getCharSequenceArrayList(extras(intent), key, defaultValue);
    }

    public static Serializable getSerializable(Bundle bundle, String key, Serializable defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getSerializable(key);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static Serializable getSerializable(Intent intent, String key, Serializable defaultValue) {
        return getSerializable(extras(intent), key, defaultValue);
    }

    public static int[] getIntArray(Bundle bundle, String key, int[] defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return bundle.getIntArray(key);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static int[] getIntArray(Intent intent, String key, int[] defaultValue) {
        return getIntArray(extras(intent), key, defaultValue);
    }

    /**
     * Reads the raw value with get and casts it. The cast checks only that the value is an
     * ArrayList, so any other type throws ClassCastException inside the try and yields
     * defaultValue. The element type is not checked, so an element of the wrong type fails only
     * where the caller uses it. A stored null returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getArrayList(Bundle bundle, String key, ArrayList<T> defaultValue) {
        if (!has(bundle, key)) {
            return defaultValue;
        }
        try {
            return (ArrayList<T>) bundle.get(key);
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static <T> ArrayList<T> getArrayList(Intent intent, String key, ArrayList<T> defaultValue) {
        return getArrayList(extras(intent), key, defaultValue);
    }

    /**
     * getIntExtra, getLongExtra, getStringExtra and getBooleanExtra go through the same Bundle
     * overloads as the Intent forms of getInt, getLong, getString and getBoolean, so both names
     * give the same value for the same input.
     */
    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        return getInt(extras(intent), key, defaultValue);
    }

    public static long getLongExtra(Intent intent, String key, long defaultValue) {
        return getLong(extras(intent), key, defaultValue);
    }

    public static String getStringExtra(Intent intent, String key, String defaultValue) {
        return getString(extras(intent), key, defaultValue);
    }

    public static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
        return getBoolean(extras(intent), key, defaultValue);
    }

    /**
     * Reads the key as a String, exactly as getStringExtra does.
     */
    public static String getExtra(Intent intent, String key, String defaultValue) {
        return getString(extras(intent), key, defaultValue);
    }

    /**
     * A null stored under key returns null here, not defaultValue, as in getParcelableArrayList.
     */
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(Intent intent, String key, ArrayList<T> defaultValue) {
        return getParcelableArrayList(extras(intent), key, defaultValue);
    }

    public static ArrayList<String> getStringArrayListExtra(Intent intent, String key, ArrayList<String> defaultValue) {
        return getStringArrayList(extras(intent), key, defaultValue);
    }
}

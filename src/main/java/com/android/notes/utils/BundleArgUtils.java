/*
 * Reads a fragment's arguments Bundle by passing each call unchanged to the Bundle overload of the
 * same name in BundleUtils, so a null arguments Bundle, a missing key or an unreadable parcel
 * gives defaultValue.
 */
package com.android.notes.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Safe reads of a fragment's arguments; see {@link BundleUtils}.
 */
public class BundleArgUtils {

    public static boolean getBoolean(Bundle arguments, String key, boolean defaultValue) {
        return BundleUtils.getBoolean(arguments, key, defaultValue);
    }

    public static int getInt(Bundle arguments, String key, int defaultValue) {
        return BundleUtils.getInt(arguments, key, defaultValue);
    }

    public static long getLong(Bundle arguments, String key, long defaultValue) {
        return BundleUtils.getLong(arguments, key, defaultValue);
    }

    /**
     * Only the ArrayList class of the stored value is checked, not the type of its elements; see
     * BundleUtils.getArrayList.
     */
    public static <T> ArrayList<T> getArrayList(Bundle arguments, String key, ArrayList<T> defaultValue) {
        return BundleUtils.getArrayList(arguments, key, defaultValue);
    }

    public static <T extends Parcelable> T getParcelable(Bundle arguments, String key, T defaultValue) {
        return BundleUtils.getParcelable(arguments, key, defaultValue);
    }
}

package com.android.notes.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Globally unique ids for notes, folders and messages: random UUIDs.
 */
public class GuidGenerator {

    public static String generate() {
        return UUID.randomUUID().toString();
    }

    public static String generateGuid() {
        return generate();
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    /** The app draws its own selectors; the vendor system selector is not present. */
    public static boolean useSystemSelector() {
        return false;
    }
}

/*
 * Keeps ints in a private preference file of its own; get returns the stored int boxed as an
 * Object, or the default when the key is absent.
 */
package util;

import android.content.Context;

/**
 * The responsive library's own preferences: an int per key.
 */
public class PreferenceUtils {

    private static final String NAME = "rxui_preferences";

    public static Object get(String key, int defaultValue, Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void put(String key, int value, Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}

package com.android.notes.utils.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preference files by name. They are the platform's shared preferences of the
 * application context, opened once per name.
 */
public class MMKVUtils {
    private static Context sAppContext;

    public static void init(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        Context c = context != null ? context : sAppContext;
        return c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

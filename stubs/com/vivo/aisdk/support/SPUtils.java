package com.vivo.aisdk.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.aisdk.SdkGlobalHolder;

/**
 * Stand-in for the AI SDK's preference helper: strings kept in the SDK's preferences (nothing is
 * kept before the SDK is initialised with a context).
 */
public final class SPUtils {
    private SPUtils() {
    }

    private static SharedPreferences prefs() {
        Context context = SdkGlobalHolder.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences("aisdk_sp", Context.MODE_PRIVATE);
    }

    public static String readSp(String key, String defaultValue) {
        SharedPreferences sp = prefs();
        return sp == null ? defaultValue : sp.getString(key, defaultValue);
    }

    public static void writeSp(String key, String value) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }
}

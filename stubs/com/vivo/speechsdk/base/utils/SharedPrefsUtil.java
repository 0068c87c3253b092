package com.vivo.speechsdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.speechsdk.core.vivospeech.VivoSpeechCore;

/**
 * Stand-in for the speech SDK's preferences: the user id it derived, kept in the preferences of the
 * context the SDK core was initialised with ("" before that).
 */
public final class SharedPrefsUtil {
    private static final SharedPrefsUtil INSTANCE = new SharedPrefsUtil();
    private static final String KEY_USER_ID = "user_id";

    private SharedPrefsUtil() {
    }

    public static SharedPrefsUtil getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        Context context = VivoSpeechCore.getContext();
        return context == null ? null : context.getSharedPreferences("speech_sdk", Context.MODE_PRIVATE);
    }

    public String getUserId() {
        SharedPreferences sp = prefs();
        return sp == null ? "" : sp.getString(KEY_USER_ID, "");
    }

    public void setUserId(String userId) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString(KEY_USER_ID, userId).apply();
        }
    }
}

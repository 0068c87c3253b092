package com.android.notes.handwritten.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.notes.utils.AppContextHolder;

/**
 * The app's stored switches. The user-experience plan is joined on the first-run screen or in
 * the settings; while joined, the pen engine may collect its debug data.
 */
public class NoteSettings {
    private static final String PREFS = "note_settings";
    private static final String KEY_JOIN_USER_EXPERIENCE = "join_user_experience";

    private NoteSettings() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return getSharedPreferences(AppContextHolder.getContext(), PREFS);
    }

    public static boolean isJoinUserExperience() {
        return prefs().getBoolean(KEY_JOIN_USER_EXPERIENCE, false);
    }

    public static void setJoinUserExperience(boolean join) {
        prefs().edit().putBoolean(KEY_JOIN_USER_EXPERIENCE, join).apply();
    }

    /** The first-run screen's plan checkbox. */
    public static void setUserExperienceEnabled(boolean enabled) {
        setJoinUserExperience(enabled);
    }

    /** The pen engine's debug support follows the plan (see UserExperienceFragment). */
    public static boolean isDebugEnabled() {
        return isJoinUserExperience();
    }
}

/*
 * Keeps the app's switches and one-time marks in preference files fetched through PrefsProvider.
 * The static getters and setters all use one shared file, each under its own key with a fixed
 * default. An instance from getInstance reads and writes ints and strings by any key, in the file
 * that bears its name. clearNoteRecord works on a third file of per-note records. Every write uses
 * apply, so it returns before the value reaches storage.
 */
package com.android.notes.handwritten.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.notes.utils.AppContextHolder;
import prefs.PrefsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's small switches and one-time marks (guides, tips, the user-experience plan), kept in
 * preference files. getInstance(name) gives one named file read and written by key.
 */
public class NoteSettings {
    private static final String PREFS_NAME = "atomic_notes_preferences";
    /** Per-note records (a PDF note's last position and the like) are kept under "<guid>_" keys. */
    private static final String RECORD_PREFS_NAME = "note_record_preferences";

    /**
     * Keys in the shared file; each getter below supplies its own default when the key was never
     * written.
     */
    private static final String KEY_CONVERT_MODE = "convert_mode";
    private static final String KEY_RED_NOTIFY_CANCELLED = "multi_page_delete_red_notify_cancelled";
    private static final String KEY_JOIN_USER_EXPERIENCE = "join_user_experience";
    private static final String KEY_RECORD_GUIDE_SHOWN = "record_guide_shown";
    private static final String KEY_BOTTOM_BAR_HIDDEN = "multi_page_bottom_bar_hidden";
    private static final String KEY_DELETE_TIP_SHOWN = "multi_page_delete_tip_shown";
    private static final String KEY_UNDO_REDO_SHOWN = "undo_redo_shown";
    private static final String KEY_GUIDE_SHOWN = "pen_guide_shown";
    private static final String KEY_FIRST_USE = "pen_first_use";
    private static final String KEY_PAPER_STYLE_GUIDE = "paper_style_guide_state";

    /**
     * One instance per file name, created on first request; getInstance's lock guards the map, so
     * two threads asking for the same name get the same object.
     */
    private static final Map<String, NoteSettings> INSTANCES = new HashMap<>();

    private final String name;

    private NoteSettings(String name) {
        this.name = name;
    }

    public static synchronized NoteSettings getInstance(String name) {
        NoteSettings settings = INSTANCES.get(name);
        if (settings == null) {
            settings = new NoteSettings(name);
            INSTANCES.put(name, settings);
        }
        return settings;
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return PrefsProvider.getPreferences(context, name);
    }

    private static SharedPreferences prefs() {
        return getSharedPreferences(AppContextHolder.getContext(), PREFS_NAME);
    }

    /**
     * Fetched again on every call, so an instance keeps only its name; the context comes from
     * AppContextHolder at each use.
     */
    private SharedPreferences own() {
        return getSharedPreferences(AppContextHolder.getContext(), name);
    }

    /**
     * Reads this instance's own file, not the shared one the static methods use.
     */
    public int getInt(String key, int defValue) {
        return own().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        own().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return own().getString(key, defValue);
    }

    public void putString(String key, String value) {
        own().edit().putString(key, value).apply();
    }

    /**
     * Unlike the other getters this one takes a context, but it reads the same shared file; it
     * returns 1 until a mode is stored.
     */
    public static int getConvertMode(Context context) {
        return getSharedPreferences(context, PREFS_NAME).getInt(KEY_CONVERT_MODE, 1);
    }

    public static boolean isRedNotifyCancelled() {
        return prefs().getBoolean(KEY_RED_NOTIFY_CANCELLED, false);
    }

    public static void setRedNotifyCancelled(boolean cancelled) {
        prefs().edit().putBoolean(KEY_RED_NOTIFY_CANCELLED, cancelled).apply();
    }

    public static boolean isJoinUserExperience() {
        return prefs().getBoolean(KEY_JOIN_USER_EXPERIENCE, false);
    }

    public static void setJoinUserExperience(boolean join) {
        prefs().edit().putBoolean(KEY_JOIN_USER_EXPERIENCE, join).apply();
    }

    /** The splash checkbox stores the same choice as the settings switch. */
    public static void setUserExperienceEnabled(boolean enabled) {
        setJoinUserExperience(enabled);
    }

    /** The pen engine's debug support follows the user-experience choice. */
    public static boolean isDebugEnabled() {
        return isJoinUserExperience();
    }

    public static boolean hasShownRecordGuide() {
        return prefs().getBoolean(KEY_RECORD_GUIDE_SHOWN, false);
    }

    public static void setRecordGuideShown() {
        prefs().edit().putBoolean(KEY_RECORD_GUIDE_SHOWN, true).apply();
    }

    public static boolean isBottomBarHidden() {
        return prefs().getBoolean(KEY_BOTTOM_BAR_HIDDEN, false);
    }

    public static boolean isDeleteTipShown() {
        return prefs().getBoolean(KEY_DELETE_TIP_SHOWN, false);
    }

    public static void setDeleteTipShown(boolean shown) {
        prefs().edit().putBoolean(KEY_DELETE_TIP_SHOWN, shown).apply();
    }

    /**
     * Defaults to true, unlike the other marks here, which read false until set.
     */
    public static boolean isUndoRedoShown() {
        return prefs().getBoolean(KEY_UNDO_REDO_SHOWN, true);
    }

    public static void setGuideShown(boolean shown) {
        prefs().edit().putBoolean(KEY_GUIDE_SHOWN, shown).apply();
    }

    public static void setFirstUse(boolean firstUse) {
        prefs().edit().putBoolean(KEY_FIRST_USE, firstUse).apply();
    }

    /** Stores the paper style guide's state (2 once a paper style was chosen). */
    public static void setPaperStyleGuideState(int state) {
        prefs().edit().putInt(KEY_PAPER_STYLE_GUIDE, state).apply();
    }

    /** Drops every record kept for the note with this guid. */
    public static void clearNoteRecord(String guid) {
        // Reads the whole record file, then removes in one editor every key that begins with the
        // guid and an underscore; with guid abc, abc_page is removed but abcd_page and abc are
        // kept.
        SharedPreferences records = getSharedPreferences(AppContextHolder.getContext(), RECORD_PREFS_NAME);
        SharedPreferences.Editor editor = records.edit();
        for (String key : records.getAll().keySet()) {
            if (key.startsWith(guid + "_")) {
                editor.remove(key);
            }
        }
        // One apply for all removals; when no key matched, the editor holds nothing and the file
        // is unchanged.
        editor.apply();
    }
}

package com.android.notes.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings and dialogs reached with a context: the stored list style and order and the app's
 * preference files (kept by {@link NotesUtils}), the notification permission dialog, and the
 * first save-as-note tips flag.
 */
public class ContextUtils {
    private static final String TAG = "ContextUtils";
    private static final String KEY_FIRST_SAVE_TIPS_SHOWN = "first_save_tips_shown";

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return NotesUtils.getPreferences(context, name);
    }

    public static int getDisplayStyle(Context context) {
        return NotesUtils.getListDisplayStyle(context);
    }

    public static void setDisplayStyle(Context context, int style) {
        NotesUtils.saveListDisplayStyle(context, style);
    }

    public static int getListOrder(Context context) {
        return NotesUtils.getListSortOrder(context);
    }

    public static void setListOrder(Context context, int order) {
        NotesUtils.saveListSortOrder(context, order);
    }

    /**
     * The dialog that asks to allow notifications; null for a context that is no activity, the
     * given dialog when there is one.
     */
    public static AlertDialog createNotificationDisabledDialog(Context context, AlertDialog dialog) {
        return NotesUtils.createNotificationPermissionDialog(context, dialog);
    }

    public static AlertDialog createNotificationClosedDialog(Context context, AlertDialog dialog) {
        return NotesUtils.createNotificationPermissionDialog(context, dialog);
    }

    public static AlertDialog createDialog(Context context, AlertDialog dialog) {
        return NotesUtils.createNotificationPermissionDialog(context, dialog);
    }

    /**
     * True while the tips shown before the first save as a note are still due.
     */
    public static boolean isFirstSaveTipsShown(Context context) {
        return !getSharedPreferences(context, "notes_preferences").getBoolean(KEY_FIRST_SAVE_TIPS_SHOWN, false);
    }

    public static void setFirstSaveTipsShown(Context context) {
        getSharedPreferences(context, "notes_preferences").edit().putBoolean(KEY_FIRST_SAVE_TIPS_SHOWN, true).apply();
    }

    public static void onFolderCreated() {
        LogUtils2.d(TAG, "folder created");
    }
}

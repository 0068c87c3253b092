package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.android.notes.db.VivoNotesContract;

import java.util.UUID;

/**
 * What a note screen needs to know about the session: its id (one per process, for the save
 * reports), the folder names, whether cloud sync is on, and the transition into a note.
 */
public class NoteSessionTracker {
    private static final String TAG = "NoteSessionTracker";
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId() {
        return SESSION_ID;
    }

    public static void applyOpenTransition(Activity activity) {
        NoteActivityUtils.applyTransition(activity);
    }

    /** The folder's name as the notes provider holds it; null for an unknown folder. */
    public static String getFolderName(Context context, long folderId) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI,
                    new String[]{VivoNotesContract.Folder.FOLDERNAME},
                    VivoNotesContract.Folder.ID + "=?", new String[]{String.valueOf(folderId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            LogUtils2.e(TAG, "getFolderName " + folderId + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isCloudSyncEnabled(Context context) {
        return context != null && CloudSyncHelper.getInstance(context).isSyncEnabled();
    }

    /**
     * Whether the system's private space holds the app's notes; a vendor feature that an ordinary
     * phone does not have.
     */
    public static boolean isPrivacySpaceEnabled(Context context) {
        return false;
    }
}

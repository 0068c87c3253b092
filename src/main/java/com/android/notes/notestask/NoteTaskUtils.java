package com.android.notes.notestask;

import android.database.DatabaseUtils;

import com.android.notes.NotesApplication;
import com.android.notes.db.VivoNotesContract;

/**
 * Selections of the note and to-do rows the app works on, and the task that waits for the account.
 */
public final class NoteTaskUtils {

    /**
     * Notes with a reminder still to come: the argument is the current time in milliseconds.
     * Deleted (dirty 2) and encrypted-and-hidden (has_passwd 2) rows are left out.
     */
    public static final String NOTE_ALARM_WHERE = "alarmtime>? AND state=1 AND dirty<2 AND has_passwd<2";

    /** Notes that are neither deleted (dirty 2) nor in the recycle bin (has_passwd 2). */
    public static final String VALID_NOTE_CONDITION = "dirty<2 AND has_passwd<2";
    /** Notes in the recycle bin. */
    public static final String RECYCLED_SELECTION = "dirty<2 AND has_passwd=2";

    /** Notes of every state the lists show, the recycle bin's (has_passwd 2) included. */
    public static final String SELECTION_ALL_INCLUDE_RECYCLE_NOTES = "has_passwd<=2";

    /**
     * The id of a task that came in before the account was ready; refresh takes it up.
     */
    public static String sPendingTaskId;

    /** The task keys an editor host runs under: a note of its own, the special entries, the default one. */
    public static final String ENTRY_TASK_KEY = "notes_entry_task";
    public static final String SYNERGY_TASK_KEY = "notes_synergy_task";
    public static final String RESERVED_TASK_KEY = "notes_reserved_task";
    private static final String NOTE_TASK_KEY_PREFIX = "notes_task_";

    public static String getDefaultTaskKey() {
        return NOTE_TASK_KEY_PREFIX + "default";
    }

    public static String getNoteTaskKeyPrefix() {
        return NOTE_TASK_KEY_PREFIX;
    }

    public static String getTaskKeyForId(long noteId) {
        return NOTE_TASK_KEY_PREFIX + noteId;
    }

    private NoteTaskUtils() {
    }

    /**
     * The notes the lists show: deleted (dirty 2) and private (has_passwd 2) rows are left out.
     */
    public static String getNoteSelection(long folderId) {
        return "dirty<2 AND has_passwd<2";
    }

    /**
     * The to-dos of this device, appended after "... AND ": the rows carry no other owner here,
     * so the condition takes them all.
     */
    public static String getTodoSelection() {
        return "1=1";
    }

    /**
     * The rows of one account (its openid in user_openid), appended after "... and ".
     */
    public static String buildUserSelection(String openId) {
        return "user_openid = " + DatabaseUtils.sqlEscapeString(openId == null ? "" : openId);
    }

    /**
     * The account changed or became ready: the pending task is taken up and the note lists
     * reload their rows.
     */
    public static void refresh() {
        sPendingTaskId = null;
        NotesApplication application = NotesApplication.getInstance();
        if (application != null && application.getApplicationContext() != null) {
            application.getApplicationContext().getContentResolver()
                    .notifyChange(VivoNotesContract.Note.CONTENT_URI, null);
        }
    }
}

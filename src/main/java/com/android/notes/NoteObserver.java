/*
 * Reacts to notes provider changes for exactly one of two alarm screens, chosen by which
 * constructor was used. For the alarm list it empties both lists, reloads the due items and
 * refreshes the adapter. For the dialog it counts the notes still due and closes the dialog when
 * none remain.
 */
package com.android.notes;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.android.notes.db.VivoNotesContract;

/**
 * Watches the notes while an alarm screen shows: the alarm list reloads its due notes; the alarm
 * dialog closes once no note is due any more (dismissed, snoozed or deleted elsewhere).
 */
public class NoteObserver extends ContentObserver {
    /**
     * A note is due when its alarm time is at or before now, its state is 1, and both dirty and
     * has_passwd are below 2. has_passwd 2 is what moving a note to the recycle bin writes.
     */
    private static final String DUE_SELECTION = "alarmtime<=? AND state=1 AND dirty<2 AND has_passwd<2";

    private AlarmActivity alarmActivity;
    private AlarmDialogActivity alarmDialogActivity;

    public NoteObserver(AlarmActivity activity, Handler handler) {
        super(handler);
        this.alarmActivity = activity;
    }

    public NoteObserver(AlarmDialogActivity activity, Handler handler) {
        super(handler);
        this.alarmDialogActivity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (alarmActivity != null) {
            if (alarmActivity.isFinishing()) {
                return;
            }
            alarmActivity.noteItems.clear();
            alarmActivity.alarmNotes.clear();
            alarmActivity.loadAlarmItems();
            alarmActivity.alarmAdapter.notifyDataSetChanged();
        } else if (alarmDialogActivity != null && !alarmDialogActivity.isFinishing()
                && countDueNotes() == 0) {
            alarmDialogActivity.finish();
        }
    }

    private int countDueNotes() {
        Cursor cursor = alarmDialogActivity.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                new String[]{"_id"}, DUE_SELECTION, new String[]{String.valueOf(System.currentTimeMillis())}, null);
        // A null cursor gives -1 rather than 0, so a failed query leaves the dialog open.
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}

package com.android.notes.receiver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.todo.ToDoConstants;
import com.android.notes.utils.LogUtils2;

/**
 * Checks of the boot and decrypt receivers: whether note alarms or to-do reminders are still to
 * come, and the refresh after the notes were decrypted.
 */
public class ReceiverUtils {
    private static final String TAG = "ReceiverUtils";

    private static boolean hasRows(ContentResolver resolver, android.net.Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[] {"_id"}, selection, args, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            LogUtils2.error(TAG, "query failed: " + e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** A note alarm at or after now, as rescheduleMissedAlarms schedules them. */
    static boolean hasScheduledAlarm(ContentResolver resolver) {
        return hasRows(resolver, VivoNotesContract.Note.CONTENT_URI,
                "alarmtime>=? AND state=1 AND dirty<2 AND has_passwd<2",
                new String[] {String.valueOf(System.currentTimeMillis())});
    }

    /** A to-do whose reminder is still to come, or that repeats. */
    static boolean hasScheduledReminder(ContentResolver resolver, Context context) {
        String where = ToDoConstants.alarmNoticeWhereClause + "1=1";
        return hasRows(resolver, VivoNotesContract.ToDo.CONTENT_URI, where,
                new String[] {String.valueOf(System.currentTimeMillis()), String.valueOf(0)});
    }

    /** The notes were decrypted in Settings: clear their encrypted flag and refresh their alarms. */
    static void refreshAfterDecrypt(Context context) {
        BroadcastUtils.decryptEncryptedNotes(context);
    }
}

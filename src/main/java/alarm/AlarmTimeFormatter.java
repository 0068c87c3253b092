package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.UserManager;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;

/**
 * Note reminders in the alarm manager: a note's alarm is a broadcast of
 * "com.android.notes.ALARM_NOTE" to this app at its alarm time, under a request code taken from
 * the "notes_alarm_id" counter (the same one the broadcast utilities use), which is the note's
 * pending id. After a boot every future alarm is scheduled again.
 */
public class AlarmTimeFormatter {
    private static final String TAG = "AlarmTimeFormatter";
    private static final String ACTION_ALARM_NOTE = "com.android.notes.ALARM_NOTE";
    private static final String KEY_ALARM_ID = "notes_alarm_id";

    /** A to-do's repeat mode other than 0 ("no repeat"). */
    public static boolean isRepeat(int repeatMode) {
        return repeatMode != 0;
    }

    private static Intent alarmIntent(Context context, long alarmTime) {
        Intent intent = new Intent(ACTION_ALARM_NOTE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("alarmTime", alarmTime);
        return intent;
    }

    /** Schedules the note's alarm and returns its pending id, or -1 when nothing was scheduled. */
    public static int scheduleAlarm(NoteInfo noteInfo) {
        Context context = ApplicationUtils.getApplication();
        long alarmTime = noteInfo == null ? -1L : noteInfo.getAlarmTime();
        if (context == null || alarmTime <= System.currentTimeMillis()) {
            return -1;
        }
        return schedule(context, alarmTime);
    }

    private static synchronized int schedule(Context context, long alarmTime) {
        int requestCode = NotesUtils.getIntPref(context, KEY_ALARM_ID) + 1;
        NotesUtils.getPreferences(context, "notes_preferences").edit().putInt(KEY_ALARM_ID, requestCode).apply();
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                alarmIntent(context, alarmTime), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = context.getSystemService(AlarmManager.class);
        if (am != null) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
        Logger.debug(TAG, "schedule alarm " + alarmTime + " id=" + requestCode);
        return requestCode;
    }

    /** Cancels the alarm scheduled under this pending id, if it is still pending. */
    public static void cancelAlarm(int pendingId) {
        Context context = ApplicationUtils.getApplication();
        if (context == null || pendingId < 0) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pendingId,
                new Intent(ACTION_ALARM_NOTE).setPackage(context.getPackageName()),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = context.getSystemService(AlarmManager.class);
        if (pendingIntent != null && am != null) {
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * Before the user unlocks, the notes (credential-protected storage) cannot be read: only the
     * state is logged and the alarms wait for {@link #initBootTask()}.
     */
    public static void initLockedBootTask() {
        Context context = ApplicationUtils.getApplication();
        UserManager userManager = context == null ? null : context.getSystemService(UserManager.class);
        Logger.debug(TAG, "initLockedBootTask unlocked=" + (userManager != null && userManager.isUserUnlocked()));
    }

    /**
     * Schedules again every enabled future note alarm, under the note's stored pending id (or, for a
     * note without one, a request code taken from its time), so that a second run replaces the first
     * and cancelAlarm still finds it; a missed alarm is posted at once by the alarm's broadcast.
     */
    public static void initBootTask() {
        Context context = ApplicationUtils.getApplication();
        if (context == null) {
            return;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        if (userManager != null && !userManager.isUserUnlocked()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        AlarmManager am = context.getSystemService(AlarmManager.class);
        long now = System.currentTimeMillis();
        boolean missed = false;
        try (Cursor cursor = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"alarmtime", "alarm_pending_id"},
                "alarmtime>0 AND state=1 AND dirty<2 AND has_passwd<2", null, "alarmtime ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                long time = cursor.getLong(0);
                if (time < now) {
                    missed = true;
                } else if (am != null) {
                    int pendingId = cursor.getInt(1);
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context,
                            pendingId > 0 ? pendingId : (int) (time / 1000L), alarmIntent(context, time), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
            }
        } catch (RuntimeException e) {
            Logger.error(TAG, "initBootTask: " + e);
        }
        if (missed) {
            context.sendBroadcast(alarmIntent(context, now));
        }
    }
}

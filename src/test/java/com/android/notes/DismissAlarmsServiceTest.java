/*
 * Checks how DismissAlarmsService snoozes or closes a reminder that has already fired. setUp
 * inserts one active reminder note that fired a second ago and posts a notification under the
 * note's id. handle builds the service and calls onHandleIntent directly with the note id, fire
 * time and old time as extras. note reads the row back for the asserts. The tests then check the
 * stored times and state, the next alarm in the shadow AlarmManager, and whether the notification
 * was cancelled. The last test instead goes through the static closeAlarms and delayAlarms entry
 * points and runs the service intents they start.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.notes.alarm.AlarmInfo;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;

/** D2: the reminder notification's snooze and close buttons. */
@RunWith(RobolectricTestRunner.class)
public class DismissAlarmsServiceTest {
    private Context context;
    private NotificationManager notifications;
    private long noteId;
    /**
     * One second before the test object is made, so the reminder is already due when the service
     * runs.
     */
    private final long firedAt = System.currentTimeMillis() - 1000L;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("new_content", "take the medicine");
        values.put("alarmtime", firedAt);
        values.put("alarm_old_time", 0L);
        // state 1 with has_alarm 1 is an active reminder; the close test expects state to drop to
        // 0.
        values.put("state", 1);
        values.put("has_alarm", 1);
        Uri uri = context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
        noteId = ContentUris.parseId(uri);
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the note id cast to int, the same id the tests later look up to
        // see it cancelled.
        notifications.notify((int) noteId, new Notification.Builder(context, "com.android.notes.alarm")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
    }

    private void handle(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("alarm_note_id", noteId);
        intent.putExtra("alarm_time", firedAt);
        intent.putExtra("alarm_old_time", 0L);
        // onHandleIntent is called directly on the test thread, so all its effects are visible
        // when handle returns.
        Robolectric.buildService(DismissAlarmsService.class, intent).create().get().onHandleIntent(intent);
    }

    private Cursor note() {
        // The caller closes the cursor; the assert fails the test if the note row is gone.
        Cursor c = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null, "_id=?",
                new String[] {String.valueOf(noteId)}, null);
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void snoozeMovesTheReminderFiveMinutesOnAndKeepsTheFirstTime() {
        // Snoozing sets the time to the moment of handling plus 300,000 ms (five minutes), so
        // reading the clock before and after gives the window [before + 300000, after + 300000]
        // the new time must fall in.
        long before = System.currentTimeMillis();
        handle("com.vivo.notes.DismissAlarmsService.DELAY");
        long after = System.currentTimeMillis();

        try (Cursor c = note()) {
            long alarmTime = c.getLong(c.getColumnIndexOrThrow("alarmtime"));
            assertTrue(alarmTime >= before + 300000L && alarmTime <= after + 300000L);
            // The first fire time moves into alarm_old_time, which setUp had set to 0.
            assertEquals(firedAt, c.getLong(c.getColumnIndexOrThrow("alarm_old_time")));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // The alarm scheduled with AlarmManager has to ring at the same snoozed time and carry the
        // note alarm action.
        assertTrue(next.getTriggerAtMs() >= before + 300000L && next.getTriggerAtMs() <= after + 300000L);
        assertEquals("com.android.notes.ALARM_NOTE", shadowOf(next.operation).getSavedIntent().getAction());
        assertNull(shadowOf(notifications).getNotification((int) noteId));
    }

    @Test
    public void closeEndsTheReminder() {
        handle("com.vivo.notes.DismissAlarmsService.CLOSE");

        try (Cursor c = note()) {
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("state")));
            // Closing leaves the reminder's time where it fired and only turns its state off.
            assertEquals(firedAt, c.getLong(c.getColumnIndexOrThrow("alarmtime")));
        }
        assertNull(shadowOf(notifications).getNotification((int) noteId));
    }

    @Test
    public void aCloseAndASnoozeInQuickSuccessionEachReachTheirOwnReminder() {
        ContentValues values = new ContentValues();
        values.put("new_content", "water the plants");
        values.put("alarmtime", firedAt);
        values.put("state", 1);
        values.put("has_alarm", 1);
        long snoozedId = ContentUris.parseId(context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));
        // Close for the first note, then snooze for the second; each call starts the service with
        // its own request.
        DismissAlarmsService.closeAlarms(context, new ArrayList<>(Collections.singletonList(new AlarmInfo(noteId, firedAt, 0L))));
        DismissAlarmsService.delayAlarms(context, new ArrayList<>(Collections.singletonList(new AlarmInfo(snoozedId, firedAt, 0L))));
        // the service handles the two requests one after the other
        for (int i = 0; i < 2; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(DismissAlarmsService.class, started).create().get().onHandleIntent(started);
        }

        // the closed one's notification is gone and its time kept; the snoozed one rings in five minutes
        assertNull(shadowOf(notifications).getNotification((int) noteId));
        try (Cursor c = note()) {
            assertEquals(firedAt, c.getLong(c.getColumnIndexOrThrow("alarmtime")));
        }
        try (Cursor c = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null, "_id=?",
                new String[] {String.valueOf(snoozedId)}, null)) {
            assertTrue(c.moveToFirst());
            // A snoozed time is about now + 300,000 ms, well past firedAt + 200,000; a row that
            // kept its fire time would fail this.
            assertTrue(c.getLong(c.getColumnIndexOrThrow("alarmtime")) > firedAt + 200000L);
        }
    }
}

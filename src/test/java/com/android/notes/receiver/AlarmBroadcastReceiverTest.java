/*
 * Drives the notes alarm receiver with real broadcasts against a NoteProvider registered in setUp.
 * insertDueNote stores a note with a reminder and moves it to the due time, and fire sends the
 * alarm broadcast and drains the main looper. Each test then checks notifications, the alarm
 * preferences or scheduled alarms through Robolectric shadows. A note's notification is looked up
 * by its row id cast to int.
 */
package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.os.Looper;
import android.os.UserManager;

import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.ThreadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * D2: when the reminder's alarm fires, a notification for the note appears and the alarm is marked done;
 * D3: before the user unlocks, only a static notification shows, and the boot after unlock clears it;
 * the boot schedules the future reminders again and posts the missed ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmBroadcastReceiverTest {
    private Context context;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Inserts with the alarm a minute after the due time, then updates alarmtime down to the due
     * time. With alarmTime set to now − 1000, the insert stores now + 59000, which is not yet
     * past, and the update then sets now − 1000. The note's own time is an hour before the due
     * time.
     */
    private long insertDueNote(long alarmTime) {
        ContentValues values = new ContentValues();
        values.put("note_title", "pay the rent");
        values.put("new_content", "pay the rent");
        values.put("alarmtime", alarmTime + 60000L);
        values.put("state", 1);
        values.put("has_alarm", 1);
        values.put("has_passwd", 0);
        values.put("curtimemillis", alarmTime - 3600000L);
        long id = ContentUris.parseId(context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));
        // the reminder's time comes (the provider ends a reminder that is already past when the note is stored)
        ContentValues due = new ContentValues();
        due.put("alarmtime", alarmTime);
        context.getContentResolver().update(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id), due, null, null);
        return id;
    }

    private void fire(long alarmTime) {
        Intent intent = new Intent("com.android.notes.ALARM_NOTE");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("alarmTime", alarmTime);
        context.sendBroadcast(intent);
        // The receiver runs on the main looper, so idling it makes its work happen before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firedReminderPostsTheNoteNotification() {
        long alarmTime = System.currentTimeMillis() - 1000L;
        long id = insertDueNote(alarmTime);
        fire(alarmTime);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification((int) id);
        assertNotNull(notification);
        assertEquals(2, notification.actions.length);
        // tapping it opens the note
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.android.notes.EditWidget", open.getComponent().getClassName());
        assertEquals(id, open.getLongExtra("id", -1));
        // Each handled alarm is recorded as id_time, so note 5 due at 9000 gives "5_9000". If
        // nothing was written, the empty default makes contains fail.
        String done = context.getSharedPreferences("alarm_preference", Context.MODE_PRIVATE)
                .getString("successful_alarm_list", "");
        assertTrue(done.contains(id + "_" + alarmTime));
    }

    @Test
    public void beforeUnlockOnlyTheStaticNotificationShowsUntilBoot() {
        long alarmTime = System.currentTimeMillis() - 1000L;
        long id = insertDueNote(alarmTime);
        UserManager users = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // While the user is locked, no notification is posted under the note's id; one
        // notification with the fixed id 1000001 shows instead.
        shadowOf(users).setUserUnlocked(false);
        fire(alarmTime);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1000001));
        assertNull(shadowOf(nm).getNotification((int) id));

        // Unlocking comes first, because the static notification is cleared by the boot that
        // follows unlock.
        shadowOf(users).setUserUnlocked(true);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        boot.setPackage(context.getPackageName());
        context.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(1000001));
    }

    @Test
    public void bootSchedulesFutureRemindersAndPostsMissedOnes() throws Exception {
        long missedTime = System.currentTimeMillis() - 1000L;
        long missed = insertDueNote(missedTime);
        long futureTime = System.currentTimeMillis() + 3600000L;
        ContentValues future = new ContentValues();
        future.put("note_title", "dentist");
        future.put("new_content", "dentist");
        // The future note is stored with its final time at once, since that time is not past and
        // needs no later update.
        future.put("alarmtime", futureTime);
        future.put("state", 1);
        future.put("has_alarm", 1);
        future.put("has_passwd", 0);
        context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, future);

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        context.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // Boot work runs on the shared ThreadUtils executor. Shutting it down and waiting up to 5
        // s lets queued work finish, and the second idle runs what that work posted back to the
        // main thread.
        ExecutorService executor = ThreadUtils.getExecutor();
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification((int) missed));
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Any scheduled alarm that triggers exactly at futureTime will do, since other alarms may
        // be set as well.
        assertTrue(shadowOf(am).getScheduledAlarms().stream().anyMatch(alarm -> alarm.getTriggerAtMs() == futureTime));
    }
}

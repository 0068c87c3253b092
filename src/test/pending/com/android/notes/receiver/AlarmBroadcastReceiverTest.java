package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D2: when the reminder's alarm fires, a notification for the note appears and the alarm is marked done. */
@RunWith(RobolectricTestRunner.class)
public class AlarmBroadcastReceiverTest {
    private Context context;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firedReminderPostsTheNoteNotification() {
        long alarmTime = System.currentTimeMillis() - 1000L;
        ContentValues values = new ContentValues();
        values.put("note_title", "pay the rent");
        values.put("new_content", "pay the rent");
        values.put("alarmtime", alarmTime);
        values.put("state", 1);
        values.put("has_alarm", 1);
        values.put("has_passwd", 0);
        long id = ContentUris.parseId(context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));

        Intent intent = new Intent("com.android.notes.ALARM_NOTE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("alarmTime", alarmTime);
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification((int) id);
        assertNotNull(notification);
        assertEquals(2, notification.actions.length);
        String done = context.getSharedPreferences("alarm_preference", Context.MODE_PRIVATE)
                .getString("successful_alarm_list", "");
        assertTrue(done.contains(id + "_" + alarmTime));
    }
}

/*
 * Calls BroadcastHandlerService.onHandleWork directly with each intent and then checks what it
 * did. The checks cover rows in the NoteProvider registered in setUp, alarms seen through
 * ShadowAlarmManager, the activity it starts, a notification channel's name and a static font
 * scale. alarmsAt counts only note alarms at a given time, so other alarms do not upset the
 * counts.
 */
package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.StaticUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * P3: another app inserts a note with a reminder, or opens the editor on a new note, by broadcast; D3: a time change reschedules the
 * coming reminders; H3: after a locale change the notification channels carry their names in the new language, and a font-size
 * change takes the new super-big scale.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastHandlerServiceTest {
    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private BroadcastHandlerService service() {
        // Builds and creates a new service on each call; the tests use it only to call
        // onHandleWork.
        return Robolectric.buildService(BroadcastHandlerService.class).create().get();
    }

    /**
     * Counts alarms whose saved intent has the note alarm action and an alarmTime extra equal to
     * time; the -1 default keeps alarms without that extra from matching a real time.
     */
    private static int alarmsAt(List<ShadowAlarmManager.ScheduledAlarm> list, long time) {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : list) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getLongExtra("alarmTime", -1) == time && "com.android.notes.ALARM_NOTE".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void insertNewNoteStoresTheNoteAndSchedulesItsReminder() {
        long alarm = System.currentTimeMillis() + 3600000L;
        Intent intent = new Intent("vivo.intent.action.INSERT_NEW_NOTE");
        Bundle extras = new Bundle();
        extras.putString("note_content", "call the plumber");
        extras.putLong("note_alarm", alarm);
        extras.putString("from_package", "com.example.caller");
        // Extras go in as a Bundle here and one by one in the next test; both forms end up in the
        // intent's extras.
        intent.putExtras(extras);

        service().onHandleWork(intent);

        try (Cursor c = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null,
                "new_content=?", new String[] {"call the plumber"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(alarm, c.getLong(c.getColumnIndexOrThrow("alarmtime")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("has_alarm")));
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("state")));
        }
        // Exactly one alarm is set at this time, so the reminder is scheduled once.
        assertEquals(1, alarmsAt(alarms.getScheduledAlarms(), alarm));
    }

    @Test
    public void aPastReminderIsStoredButNotScheduled() {
        // A minute in the past: the note keeps has_alarm 1 but is stored with state 0, and no
        // alarm is added.
        long alarm = System.currentTimeMillis() - 60000L;
        Intent intent = new Intent("vivo.intent.action.INSERT_NEW_NOTE");
        intent.putExtra("note_content", "missed call");
        intent.putExtra("note_alarm", alarm);
        // The size is taken before the call, so the assertion checks that nothing was added rather
        // than an absolute count.
        int before = alarms.getScheduledAlarms().size();

        service().onHandleWork(intent);

        try (Cursor c = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null,
                "new_content=?", new String[] {"missed call"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("has_alarm")));
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("state")));
        }
        assertEquals(before, alarms.getScheduledAlarms().size());
    }

    @Test
    public void timeChangeReschedulesComingReminders() {
        long coming = System.currentTimeMillis() + 7200000L;
        ContentValues values = new ContentValues();
        values.put("new_content", "dentist");
        values.put("alarmtime", coming);
        values.put("state", 1);
        values.put("has_alarm", 1);
        values.put("dirty", 1);
        values.put("has_passwd", 0);
        // The note is stored and its alarms counted first, so the assertion needs exactly one more
        // after the time change, whatever the insert itself scheduled.
        context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
        int before = alarmsAt(alarms.getScheduledAlarms(), coming);

        service().onHandleWork(new Intent(Intent.ACTION_TIME_CHANGED));

        assertEquals(before + 1, alarmsAt(alarms.getScheduledAlarms(), coming));
    }

    @Test
    public void createNewNoteOpensTheEditorOnANewNoteWithTheTitleAndText() {
        long alarm = System.currentTimeMillis() + 3600000L;
        Intent intent = new Intent("vivo.intent.action.CREATE_NEW_NOTE");
        intent.putExtra("note_title", "plumber");
        intent.putExtra("note_content", "call the plumber");
        intent.putExtra("note_alarm", alarm);
        // the caller's recording
        intent.putExtra("note_uri", "content://media/external/audio/media/7");
        intent.putExtra("from_package", "com.example.caller");

        service().onHandleWork(intent);

        // The service passes the extras on under the editor's names: note_title becomes
        // voice_create_title, note_content becomes voice_create_content, note_alarm becomes
        // create_alarm_millis and from_package becomes come_from.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.notes.EditWidget", started.getComponent().getClassName());
        assertEquals(6, started.getIntExtra("operation", -1));
        assertEquals("plumber", started.getStringExtra("voice_create_title"));
        assertEquals("call the plumber", started.getStringExtra("voice_create_content"));
        assertEquals(alarm, started.getLongExtra("create_alarm_millis", -1));
        assertEquals("com.example.caller", started.getStringExtra("come_from"));

        // EditWidget is built from the very intent the service started and shows the title it
        // received. Pressing back then stores a note whose content includes the text and whose
        // alarm time is the one passed in.
        EditWidget editor = Robolectric.buildActivity(EditWidget.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("plumber", ((TextView) editor.findViewById(R.id.title_edit_text)).getText().toString());
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null,
                "note_title=?", new String[] {"plumber"}, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.getString(c.getColumnIndexOrThrow("new_content")).contains("call the plumber"));
            assertEquals(alarm, c.getLong(c.getColumnIndexOrThrow("alarmtime")));
        }
    }

    @Test
    public void localeChangeRenamesTheAlarmChannel() {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // The channel starts with a placeholder name, so the rename can be seen.
        nm.createNotificationChannel(new NotificationChannel("com.android.notes.alarm", "old name",
                NotificationManager.IMPORTANCE_HIGH));

        service().onHandleWork(new Intent(Intent.ACTION_LOCALE_CHANGED));

        // After the locale change, the channel's name equals the alarm_remind string for the
        // current locale.
        assertEquals(context.getString(R.string.alarm_remind),
                nm.getNotificationChannel("com.android.notes.alarm").getName().toString());
    }

    @Test
    public void fontSizeChangeReadsTheSuperBigScale() {
        // Writes the system setting behind the super-big scale; after the broadcast, the static
        // StaticUtils.fontScaleBig must hold 1.5.
        Settings.System.putFloat(context.getContentResolver(), "font_scale_big", 1.5f);

        service().onHandleWork(new Intent("com.android.settings.font_size_changed"));

        assertEquals(1.5f, StaticUtils.fontScaleBig, 0.001f);
    }
}

/*
 * Drives the cover and main alarm alert screens with notes stored through NoteProvider, which is
 * registered before each test. ringing() inserts one note row per text with an active alarm and
 * builds the alert intent. The close and snooze tests click a button, then afterService() finds
 * the DismissAlarmsService intent the button started, runs its handler on the test thread, and
 * reads the note's state and alarm time back. The third test delivers a second alert through
 * onNewIntent, then simulates a fold and unfold through the activity's device-state callback.
 */
package com.android.notes.flip.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.android.notes.DismissAlarmsService;
import com.android.notes.R;
import com.android.notes.alarm.AlarmAlertFullScreen;
import com.android.notes.appwidgets.alarm.AlarmInfo;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * I6/D2: reminders ringing on the cover screen, and on the main screen it hands over to, show
 * each note's text on its own line; close turns a reminder off, snooze moves it five minutes on.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipAlarmAlertFullScreenTest {
    /**
     * One minute ahead of construction time, shared by every note a test inserts; the snooze check
     * compares against the clock at assertion time, not this value.
     */
    private final long firedAt = System.currentTimeMillis() + 60000L;
    private Context context;

    @Before
    public void setUp() {
        // Registering the provider under this authority makes the VivoNotesContract URIs reach a
        // real database in the test.
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        context = RuntimeEnvironment.getApplication();
    }

    /** The reminders of notes with these texts ringing at once; extra "note" is the first note's id. */
    private Intent ringing(Class<? extends Activity> screen, String... texts) {
        ArrayList<AlarmInfo> alarms = new ArrayList<>();
        for (String text : texts) {
            ContentValues values = new ContentValues();
            values.put("new_content", text);
            values.put("alarmtime", firedAt);
            // state 1 with has_alarm 1 stores the reminder as set; afterwards the close test
            // expects state 0 and the snooze test expects state 1.
            values.put("state", 1);
            values.put("has_alarm", 1);
            long noteId = ContentUris.parseId(context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values));
            AlarmInfo alarm = new AlarmInfo(noteId, firedAt, 0L);
            alarm.setBody(text);
            alarms.add(alarm);
        }
        // Only the first note's id goes under "note"; the tests read it back from the intent to
        // query that row after the button is pressed.
        return new Intent(context, screen).putExtra("alarm_list", alarms).putExtra("note", alarms.get(0).getNoteId());
    }

    /** Runs the service the button started; returns the note's state and alarm time. */
    private long[] afterService(long noteId) {
        // Other services may be started before it, so the queue is drained until the
        // DismissAlarmsService intent comes up.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!DismissAlarmsService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The service is created, but onHandleIntent is called directly, so its database work
        // finishes on this thread before the query below.
        Robolectric.buildService(DismissAlarmsService.class, started).create().get().onHandleIntent(started);
        try (Cursor c = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null, "_id=?",
                new String[]{String.valueOf(noteId)}, null)) {
            assertTrue(c.moveToFirst());
            // Index 0 holds the state and index 1 the alarm time, both widened into one long
            // array.
            return new long[]{c.getInt(c.getColumnIndexOrThrow("state")), c.getLong(c.getColumnIndexOrThrow("alarmtime"))};
        }
    }

    @Test
    public void closeOnTheCoverScreenTurnsTheReminderOff() {
        Intent intent = ringing(FlipAlarmAlertFullScreen.class, "water the plants", "call the bank");
        FlipAlarmAlertFullScreen alert = Robolectric.buildActivity(FlipAlarmAlertFullScreen.class, intent).setup().get();
        // each reminder's text on its own line
        assertEquals("water the plants\ncall the bank", ((TextView) alert.findViewById(R.id.flip_alarm_title_txt)).getText().toString());

        alert.findViewById(R.id.flip_alarm_close).performClick();

        assertTrue(alert.isFinishing());
        // State 0 means the reminder was turned off.
        assertEquals(0, afterService(intent.getLongExtra("note", -1))[0]);
    }

    @Test
    public void snoozeOnTheMainScreenRingsAgainLater() {
        Intent intent = ringing(AlarmAlertFullScreen.class, "call the bank", "water the plants");
        AlarmAlertFullScreen alert = Robolectric.buildActivity(AlarmAlertFullScreen.class, intent).setup().get();
        assertEquals("call the bank\nwater the plants", ((TextView) alert.findViewById(R.id.event_title)).getText().toString());

        alert.findViewById(R.id.ql_snooze).performClick();

        assertTrue(alert.isFinishing());
        long[] note = afterService(intent.getLongExtra("note", -1));
        // State stays 1, because a snoozed reminder is still set.
        assertEquals(1, note[0]);
        // 290000 ms is ten seconds short of five minutes, which leaves room for the time between
        // the click and this check while still proving the alarm moved about five minutes on.
        assertTrue(note[1] >= System.currentTimeMillis() + 290000L);
    }

    @Test
    public void unfoldingHandsTheRemindersOfTheLatestAlertToTheMainScreen() {
        ActivityController<FlipAlarmAlertFullScreen> controller =
                Robolectric.buildActivity(FlipAlarmAlertFullScreen.class, ringing(FlipAlarmAlertFullScreen.class, "water the plants")).setup();
        controller.newIntent(ringing(FlipAlarmAlertFullScreen.class, "call the bank"));
        FlipAlarmAlertFullScreen alert = controller.get();
        // deviceStateCallback is a private field, read by reflection so the test can call its
        // onStateChanged with chosen states.
        Object fold = ReflectionHelpers.getField(alert, "deviceStateCallback");

        // folded, then unfolded
        ReflectionHelpers.callInstanceMethod(fold, "onStateChanged", ReflectionHelpers.ClassParameter.from(int.class, 0));
        ReflectionHelpers.callInstanceMethod(fold, "onStateChanged", ReflectionHelpers.ClassParameter.from(int.class, 1));

        // The unfold is expected to start the main-screen alert before returning, so the intent is
        // already queued here.
        Intent main = shadowOf(alert).getNextStartedActivity();
        assertEquals(AlarmAlertFullScreen.class.getName(), main.getComponent().getClassName());
        ArrayList<AlarmInfo> handed = main.getParcelableArrayListExtra("alarm_list");
        // Only the latest alert's single reminder is handed over, not the earlier one's.
        assertEquals(1, handed.size());
        assertEquals("call the bank", handed.get(0).getBody());
    }
}

/*
 * Robolectric tests of the bill daily reminder setting. toggleOn grants the notes provider
 * permission, builds the screen and turns daily_alarm_check on through its change listener, and
 * every test starts from it. The tests check four things. The first checks the stored switch, the
 * 20:08 time, the reminder note row and the scheduled alarm's intent. The second checks that
 * blocked notifications leave the switch off. The third checks that delivering the alarm broadcast
 * turns both the switch and the note's state off. The fourth checks that a tap on the time row
 * after the system 12/24-hour setting flips still shows a dialog.
 */
package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.android.notes.utils.BillUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * E4: turning the daily bill reminder on stores it, keeps the reminder note at 20:08 and
 * schedules its alarm; blocked notifications leave it off; the alarm's receiver reads the switch
 * the screen set (and, daily alarms being unsupported here, turns it off).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagerSettingActivityTest {
    /**
     * The notes table URI, queried directly to read the reminder note row.
     */
    private static final Uri NOTES = Uri.parse("content://com.provider.notes/note");

    @SuppressWarnings("deprecation")
    private static NotificationManagerSettingActivity toggleOn() {
        // the app holds its own full access to the notes provider (a signature permission)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.provider.notes.full");
        NotificationManagerSettingActivity activity =
                Robolectric.buildActivity(NotificationManagerSettingActivity.class).setup().get();
        Preference check = activity.findPreference("daily_alarm_check");
        // The listener must return true even in the blocked-notifications case, where the switch
        // still ends up off.
        assertTrue(activity.onPreferenceChange(check, true));
        // Runs main-thread work queued by the toggle, so the note and the alarm exist before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void turningTheReminderOnSchedulesTheDailyAlarmNote() {
        toggleOn();

        assertTrue(BillUtils.isBillDailyAlarmOpen());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(BillUtils.getBillDailyAlarmTime());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(8, at.get(Calendar.MINUTE));
        // The stored time must be later than now, so when 20:08 has already passed today it falls
        // on a later day.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        Cursor note = RuntimeEnvironment.getApplication().getContentResolver().query(NOTES,
                new String[]{"alarmtime", "state", "has_alarm"}, "new_content='DAILY_ALARM_NOTE_CONTENT'", null, null);
        assertTrue(note.moveToFirst());
        // The note's alarmtime equals the stored time exactly, and state and has_alarm are both 1.
        assertEquals(at.getTimeInMillis(), note.getLong(0));
        assertEquals(1, note.getInt(1));
        assertEquals(1, note.getInt(2));
        note.close();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        boolean scheduled = false;
        // The check passes if at least one scheduled alarm has a pending intent with the note
        // alarm action and the same alarmTime extra, and a trigger time within one second of the
        // stored time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            scheduled |= "com.android.notes.ALARM_NOTE".equals(fired.getAction())
                    && fired.getLongExtra("alarmTime", 0) == at.getTimeInMillis()
                    && Math.abs(alarm.triggerAtTime - at.getTimeInMillis()) < 1000;
        }
        assertTrue(scheduled);
    }

    @Test
    public void withNotificationsBlockedTheReminderStaysOff() {
        android.app.NotificationManager nm = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are disabled for the app before the toggle is made.
        shadowOf(nm).setNotificationsEnabled(false);

        toggleOn();

        assertFalse(BillUtils.isBillDailyAlarmOpen());
    }

    @Test
    public void theAlarmReceiverReadsTheSwitchTheScreenSet() {
        toggleOn();
        long time = BillUtils.getBillDailyAlarmTime();

        Intent fired = new Intent("com.android.notes.ALARM_NOTE");
        // Setting the package limits delivery to this app's receivers.
        fired.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        fired.putExtra("alarmTime", time);
        RuntimeEnvironment.getApplication().sendBroadcast(fired);
        // The broadcast is delivered on the main looper, so idling runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(BillUtils.isBillDailyAlarmOpen());
        Cursor note = RuntimeEnvironment.getApplication().getContentResolver().query(NOTES,
                new String[]{"state"}, "new_content='DAILY_ALARM_NOTE_CONTENT'", null, null);
        assertTrue(note.moveToFirst());
        // The reminder note's state goes from 1 to 0 once the alarm has fired.
        assertEquals(0, note.getInt(0));
        note.close();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void aTapAfterTheClockFormatChangedShowsThePicker() {
        NotificationManagerSettingActivity activity = toggleOn();
        Preference time = activity.findPreference("daily_alarm_time");
        // The first tap on the time row, made under the current clock format.
        activity.onPreferenceClick(time);
        // Stores the opposite of the current 12/24-hour setting, so the second tap happens under a
        // different clock format.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24,
                DateFormat.is24HourFormat(activity) ? "12" : "24");
        activity.onPreferenceClick(time);

        // The latest dialog must be showing after the second tap.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

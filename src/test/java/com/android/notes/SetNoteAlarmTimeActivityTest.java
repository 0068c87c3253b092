/*
 * Opens SetNoteAlarmTimeActivity with an alarmTime bundle that holds alarmTimeMillis and
 * isFromBillEdit, and reads the result through the shadow's result code and result intent. Set
 * must finish with RESULT_OK and the shown time, and cancel must finish with RESULT_CANCELED and
 * 0. The other tests drive the date wheel or read the date and hour wheels' selected text.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.notes.datetimepicker.ScrollNumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.TimeZone;

/** D1: the reminder picker returns the picked time on set and 0 on cancel. */
@RunWith(RobolectricTestRunner.class)
public class SetNoteAlarmTimeActivityTest {

    private SetNoteAlarmTimeActivity open(long time) {
        return open(time, false);
    }

    /**
     * The time travels in a Bundle under the alarmTime extra, not as a plain extra; the
     * one-argument open passes false for isFromBillEdit.
     */
    private SetNoteAlarmTimeActivity open(long time, boolean fromBillEdit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetNoteAlarmTimeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("alarmTimeMillis", time);
        bundle.putBoolean("isFromBillEdit", fromBillEdit);
        intent.putExtra("alarmTime", bundle);
        return Robolectric.buildActivity(SetNoteAlarmTimeActivity.class, intent).setup().get();
    }

    @Test
    public void setReturnsThePickedTime() {
        // 86400000 ms is one day, so the reminder starts a day ahead.
        long time = System.currentTimeMillis() + 86400000L;
        SetNoteAlarmTimeActivity activity = open(time);

        activity.findViewById(R.id.btn_set).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Both sides are divided by 60000 so that only the minute must match; seconds and
        // milliseconds may differ.
        assertEquals(time / 60000L, shadow.getResultIntent().getLongExtra("alarmTimeMillis", -1) / 60000L);
    }

    @Test
    public void cancelReturnsNoTime() {
        SetNoteAlarmTimeActivity activity = open(System.currentTimeMillis() + 86400000L);

        activity.findViewById(R.id.btn_cancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0L, shadowOf(activity).getResultIntent().getLongExtra("alarmTimeMillis", -1));
    }

    @Test
    public void draggingTheDateWheelMovesTheReminderADay() {
        long time = System.currentTimeMillis() + 86400000L;
        SetNoteAlarmTimeActivity activity = open(time);
        ScrollNumberPicker dates = activity.findViewById(R.id.bbk_date);
        long now = SystemClock.uptimeMillis();
        // A drag from y 400 to y 0, all at one instant, scrolls the date wheel. The test only
        // expects the reminder to land on a later day.
        dates.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
        dates.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 0, 0));
        dates.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 0, 0));
        // each day is labelled with its date and weekday, as the date pattern reads them
        assertTrue(dates.getSelectedText(), dates.getSelectedText().matches("\\d{4}\\.\\d{2}\\.\\d{2} \\w+"));

        activity.findViewById(R.id.btn_set).performClick();

        long picked = shadowOf(activity).getResultIntent().getLongExtra("alarmTimeMillis", -1);
        // The values are compared as whole days since the epoch; the picked day number must be
        // larger, as 19000 is against 18999.
        assertTrue(picked / 86400000L > time / 86400000L);
    }

    @Test
    public void aNoonReminderShowsHourZeroOnTheTwelveHourWheel() {
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_YEAR, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        SetNoteAlarmTimeActivity activity = open(noon.getTimeInMillis());

        // Tomorrow at 12:30 must show 00 on the hour wheel, so that wheel counts noon's hour as
        // zero.
        assertEquals("00", ((ScrollNumberPicker) activity.findViewById(R.id.bbk_hour)).getSelectedText());
    }

    @Test
    public void aBillDateInSummerTimeShowsThatDayOnTheDateWheel() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is swapped for one with summer time and restored in
        // the finally to keep later tests unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Calendar summer = Calendar.getInstance();
            // July 15 of next year at 10:00 local time, a day in summer time; the seconds and
            // milliseconds are left at their current values.
            summer.set(summer.get(Calendar.YEAR) + 1, Calendar.JULY, 15, 10, 0);
            SetNoteAlarmTimeActivity activity = open(summer.getTimeInMillis(), true);

            String date = ((ScrollNumberPicker) activity.findViewById(R.id.bbk_date)).getSelectedText();
            // The wheel text must start with the year followed by .07.15, so the bill date shows
            // that same day and is not shifted by the summer-time offset.
            assertTrue(date, date.startsWith(summer.get(Calendar.YEAR) + ".07.15"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

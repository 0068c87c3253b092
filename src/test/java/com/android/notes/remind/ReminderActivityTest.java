/*
 * Starts the reminder screen for a to-do that has a time set one day ahead. It then switches to
 * the repeat-mode screen, picks the second row and presses done. The checks are that the activity
 * finishes with an OK result, and that the returned AlarmInfo keeps the guid, carries the chosen
 * repeat mode and holds the same time to the minute.
 */
package com.android.notes.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.notes.R;
import com.android.notes.appwidgets.alarm.AlarmInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** D1 for a to-do: the reminder screen returns the picked time and the repeat rule chosen on its second screen. */
@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    @Test
    public void doneReturnsTheReminderWithItsRepeatRule() {
        // 86400000 ms is 24 hours, so the reminder time is one day in the future.
        long time = System.currentTimeMillis() + 86400000L;
        AlarmInfo info = new AlarmInfo();
        info.setGuid("todo-1");
        info.setAlarmTime(time);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReminderActivity.class);
        intent.putExtra("alarm_info", info);
        intent.putExtra("alarm_time", time);
        intent.putExtra("come_form", 1);
        // setup() drives the activity through create, start and resume; the idle that follows runs
        // whatever those steps posted to the main looper.
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The copy keeps the original extras and adds "to_fragment", which replaceFragment reads
        // from the bundle to show the repeat-mode screen.
        Intent choose = new Intent(intent);
        choose.putExtra("to_fragment", "Fragment_Repeat_Mode");
        activity.replaceFragment(choose.getExtras());
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the repeat screen is the second fragment in the manager and that its root view
        // is the RadioGroup; if the fragment order or layout changes, this cast or index breaks.
        android.widget.RadioGroup group = (android.widget.RadioGroup)
                activity.getSupportFragmentManager().getFragments().get(1).getView();
        // the second row is "every day"
        group.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a repeat row alone must not close the screen; only the done button does.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        AlarmInfo result = shadow.getResultIntent().getParcelableExtra("alarm_info");
        assertEquals("todo-1", result.getGuid());
        // The test expects 4 as the repeat mode stored for the second row.
        assertEquals(4, result.getRepeatMode());
        // Both times are divided by 60000 and so floored to whole minutes, which lets the result
        // differ below a minute: for example 90061000 and 90099999 both give 1501.
        assertEquals(time / 60000L, result.getAlarmTime() / 60000L);
    }
}

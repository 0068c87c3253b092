/*
 * Writes the system setting use_thai_calendar as "1", hands BuddhistSetReceiver an empty intent,
 * and checks that the receiver copied the value into the static StaticUtils.calendarSetting field,
 * which is shared by every test in the process.
 */
package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.notes.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H3: the Thai (Buddhist) calendar switch is read into the setting the date formatting uses. */
@RunWith(RobolectricTestRunner.class)
public class BuddhistSetReceiverTest {

    @Test
    public void receivingTheChangeStoresTheThaiCalendarSetting() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), "use_thai_calendar", "1");
        // The intent carries no action or extras, so the "1" checked below can only come from the
        // setting written above.
        new BuddhistSetReceiver().onReceive(context, new Intent());
        assertEquals("1", StaticUtils.calendarSetting);
    }
}

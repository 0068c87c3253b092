/*
 * Opens the bill theme page to check two things: the row count of its list, and that opening it
 * cancels the daily bill notification, observed through the shadow notification manager.
 */
package com.android.notes.bill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import android.widget.ListView;

import com.android.notes.R;
import com.android.notes.utils.BillThemeUtils;
import com.android.notes.utils.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * E2: the bill theme page lists every theme between its header and its tips row.
 */
@RunWith(RobolectricTestRunner.class)
public class BillThemeListActivityTest {

    @Test
    public void thePageListsEveryThemeBetweenHeaderAndTips() {
        BillThemeListActivity activity = Robolectric.buildActivity(BillThemeListActivity.class).setup().get();

        ListView list = activity.findViewById(R.id.theme_list);
        // One header row, one row per theme drawable and one tips row; with 5 themes the adapter
        // would report 7.
        assertEquals(1 + BillThemeUtils.themeDrawables.length + 1, list.getAdapter().getCount());
    }

    @Test
    public void openingThePageTakesDownTheDailyBillAlarm() {
        // The manager is initialised before the alarm is shown, and the alarm posts exactly one
        // notification.
        NotificationHelper.getInstance().initManager();
        NotificationHelper.getInstance().showBillDailyAlarm();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());

        Robolectric.buildActivity(BillThemeListActivity.class).setup();
        // setup() runs create, start and resume synchronously, so the notification is already gone
        // when it returns.
        assertEquals(0, shadowOf(manager).size());
    }
}

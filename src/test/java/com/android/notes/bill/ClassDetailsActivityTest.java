/*
 * Fills the bill provider with a few bills of the current month and opens the category details
 * screen for food. It waits until the adapter lists the expected number of bills. One test checks
 * that only food bills appear and that the list has height. The other enters selection mode,
 * clicks the first real bill row, and checks that the bill is checked and that no activity was
 * started.
 */
package com.android.notes.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.notes.BillDetailsAdapter;
import com.android.notes.R;
import com.android.notes.db.BillDbHelper;
import com.android.notes.db.BillProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * E2: a category of the monthly report opens the list of that month's bills of the category only.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailsActivityTest {

    /**
     * The timestamp is the current time, so each bill lands in the month openFood asks for; the
     * amount is stored as a string.
     */
    private static void insert(String eventName, String amount) {
        ContentValues values = new ContentValues();
        values.put("event_name", eventName);
        values.put("income_or_expenses", 0);
        values.put("currency_data", amount);
        values.put("timestamp", System.currentTimeMillis());
        values.put("package", "manual");
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.provider.notesbill/notes_bill_detail"), values);
    }

    /** Opens this month's food category and waits until it lists the given number of bills. */
    private static ClassDetailsActivity openFood(int count) throws InterruptedException {
        // The statistics date a bill in UTC+8.
        Calendar shanghai = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        // Calendar months start at 0, so 1 is added and %02d pads to two digits, so March becomes
        // "03".
        Intent intent = new Intent()
                .putExtra("bill.monthly.class.item.year", String.valueOf(shanghai.get(Calendar.YEAR)))
                .putExtra("bill.monthly.class.item.month", String.format("%02d", shanghai.get(Calendar.MONTH) + 1))
                .putExtra("bill.monthly.class.item.event", "vnd.android.cursor.dir/food");
        // visible() attaches the window, so the list gets a real height for the height check.
        ClassDetailsActivity activity = Robolectric.buildActivity(ClassDetailsActivity.class, intent).setup().visible().get();
        // Polls up to 40 times at 50 ms, about two seconds, while the bills load. It returns
        // either way, leaving a shortfall to the assertions.
        for (int i = 0; i < 40 && bills(activity).getItemCount() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    private static BillDetailsAdapter bills(ClassDetailsActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.class_details_list)).getAdapter();
        // Once the list has headers or footers its adapter is a wrapper, so the bill adapter is
        // taken from inside it.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (BillDetailsAdapter) adapter;
    }

    @Test
    public void aCategoryListsOnlyItsBills() throws Exception {
        // The helper is a process-wide singleton: each test opens the bill database of its own app.
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        // The authority matches the one in insert's uri, so the inserted rows reach this provider.
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        insert("vnd.android.cursor.dir/food", "12.5");
        insert("vnd.android.cursor.dir/food", "7.5");
        // The traffic bill shares the month but not the category, so it must not be counted.
        insert("vnd.android.cursor.dir/traffic", "30");

        ClassDetailsActivity activity = openFood(2);

        assertEquals(2, bills(activity).getItemCount());
        assertTrue(activity.findViewById(R.id.class_details_list).getHeight() > 0);
    }

    @Test
    public void aTapInSelectionModeChecksTheBillWithoutOpeningIt() throws Exception {
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        insert("vnd.android.cursor.dir/food", "12.5");
        ClassDetailsActivity activity = openFood(1);
        ListView list = activity.findViewById(R.id.class_details_list);
        BillDetailsAdapter bills = bills(activity);
        // Skips positions whose bill id is negative, up to position 10, to find the first row that
        // is a real bill.
        int position = 0;
        while (position < 10 && bills.getBillId(position) < 0) {
            position++;
        }

        ((Button) ReflectionHelpers.getField(activity, "rightButton")).performClick();
        // After the right button is clicked, the item click is delivered directly with a null
        // view. The check is that the bill at that position becomes checked and no details screen
        // is started.
        activity.onItemClick(list, null, position, 0);

        assertTrue(bills.isChecked(bills.getBillId(position)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

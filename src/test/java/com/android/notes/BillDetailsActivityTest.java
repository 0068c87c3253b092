/*
 * Checks the bill list against bills written straight into the bill provider: each test registers
 * BillProvider under its authority, adds rows through the content resolver, then builds
 * BillDetailsActivity and reads its list, total views, header and title buttons. Each test first
 * clears BillDbHelper's static instance, so the provider and activity open the database of the app
 * Robolectric made for that test. The activity fills its views after setup returns, so several
 * tests pump the main looper and sleep in bounded loops of at most 40 rounds of 50 ms, about two
 * seconds, before asserting on whatever state was reached.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.notes.db.BillDbHelper;
import com.android.notes.bill.BillThemeListActivity;
import com.android.notes.db.BillProvider;
import com.android.notes.notesbill.BillExposeHelper;
import com.android.notes.utils.BillThemeUtils;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * E2: the bill list shows each stored bill under its date and under the card with today's and this month's totals;
 * with more than 50 bills the list opens editable.
 */
@RunWith(RobolectricTestRunner.class)
public class BillDetailsActivityTest {

    /**
     * Writes one bill stamped with the current time, so it falls under today's date row and this
     * month's totals; the tests pass 0 for spending and 1 for income, and the amount goes in as a
     * string.
     */
    private static void insert(String eventName, int incomeOrExpenses, String amount) {
        ContentValues values = new ContentValues();
        values.put("event_name", eventName);
        values.put("income_or_expenses", incomeOrExpenses);
        values.put("currency_data", amount);
        values.put("timestamp", System.currentTimeMillis());
        values.put("package", "manual");
        // The literal URI uses the same authority that each test registers BillProvider under, so
        // the insert lands in that test's provider.
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.provider.notesbill/notes_bill_detail"), values);
    }

    @Test
    public void theListShowsTheBillsUnderTheirTotals() throws Exception {
        // The helper is a process-wide singleton: each test opens the bill database of its own app.
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        // The provider has to be registered before the first insert, or the resolver has nothing
        // to send the rows to.
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        // The two spending rows add up to 12.5 + 7.5 = 20, shown as "20.00"; the income row of 100
        // is shown as "100.00".
        insert("vnd.android.cursor.dir/food", 0, "12.5");
        insert("vnd.android.cursor.dir/traffic", 0, "7.5");
        insert(BillDbHelper.incomeTypes[0], 1, "100");

        BillDetailsActivity activity = Robolectric.buildActivity(BillDetailsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.details_list);
        TextView month = activity.findViewById(R.id.month_expenditure_value);
        // The loop stops once the adapter holds at least four rows and the month's spending reads
        // "20.00", or after 40 rounds, whichever comes first.
        for (int i = 0; i < 40 && (list.getAdapter().getCount() < 4 || !"20.00".equals(String.valueOf(month.getText()))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // Today's date row, then the three bills.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("20.00", String.valueOf(month.getText()));
        assertEquals("100.00", String.valueOf(((TextView) activity.findViewById(R.id.month_income_value)).getText()));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void afterTheLastBillIsGoneTheEmptyHintShowsOnTheScreen() throws Exception {
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        // bills were kept before, and none is left
        BillUtils.setBillEmpty(RuntimeEnvironment.getApplication(), false);

        BillDetailsActivity activity = Robolectric.buildActivity(BillDetailsActivity.class).setup().visible().get();
        // The emptyHintView field is set only after the activity has loaded, so it is polled until
        // it is no longer null.
        for (int i = 0; i < 40 && ReflectionHelpers.getField(activity, "emptyHintView") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        TextView hint = ((View) ReflectionHelpers.getField(activity, "emptyHintView")).findViewById(R.id.empty_hint_text);
        assertEquals(activity.getString(R.string.empty_bill_hint), String.valueOf(hint.getText()));
        // at[1] is the hint's top in window coordinates; adding its height gives its bottom, which
        // must not pass the decor view's bottom, so the text is really on screen.
        int[] at = new int[2];
        hint.getLocationInWindow(at);
        assertTrue(hint.isShown() && hint.getHeight() > 0
                && at[1] + hint.getHeight() <= activity.getWindow().getDecorView().getHeight());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void withBillsTheHeaderHidesTheEmptyHintAndItsTipsOpenTheThemes() {
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        insert("vnd.android.cursor.dir/food", 0, "12.5");

        BillDetailsActivity activity = Robolectric.buildActivity(BillDetailsActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first child of the list is the header here, because the single bill row comes after
        // it.
        View header = ((ListView) activity.findViewById(R.id.details_list)).getChildAt(0);

        assertFalse(header.findViewById(R.id.empty_hint_text).isShown());
        assertFalse(header.findViewById(R.id.tv_new_theme_name).isShown());
        View tips = header.findViewById(R.id.layout_tips);
        assertTrue(tips.getHeight() > 0);
        // lastClickTime is set far into the past before the tap, so no click recorded earlier in
        // the process is close in time to this one.
        ReflectionHelpers.setStaticField(StaticUtils.class, "lastClickTime", -1000000L);
        tips.performClick();
        assertEquals(BillThemeListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreThanFiftyBillsOpenAnEditableList() throws Exception {
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        // 51 bills is one more than the 50 in the class description.
        for (int i = 0; i < 51; i++) {
            insert("vnd.android.cursor.dir/food", 0, "1");
        }
        // the decision is taken once a process, from the bills stored then
        ReflectionHelpers.callInstanceMethod(BillExposeHelper.getInstance(), "initState");
        try {
            BillDetailsActivity activity = Robolectric.buildActivity(BillDetailsActivity.class).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();

            ListView list = activity.findViewById(R.id.details_list);
            assertTrue(list.getHeight() > 0);
            assertEquals(activity.getString(R.string.title_edit), String.valueOf(activity.titleView.getRightButton().getText()));
        } finally {
            // mBillExposed is reset in finally, so this singleton's state cannot carry over into
            // later tests in the same process, even when an assertion fails.
            ReflectionHelpers.setField(BillExposeHelper.getInstance(), "mBillExposed", false);
        }
    }

    @Test
    public void theHeaderCountsTheDaysOfBillsInARow() throws Exception {
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        // This static field is cleared like the helper, so a value left by an earlier test cannot
        // change this one.
        ReflectionHelpers.setStaticField(BillThemeUtils.class, "lastFinishTime", 0L);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        long now = System.currentTimeMillis();
        // bills kept the day before yesterday, yesterday and today
        NotesUtils.getPreferences(RuntimeEnvironment.getApplication(), "notes_preferences").edit()
                .putString("history_bill_time", (now - 2 * 86400000L) + "," + (now - 86400000L) + "," + now).commit();
        insert("vnd.android.cursor.dir/food", 0, "3");

        BillDetailsActivity activity = Robolectric.buildActivity(BillDetailsActivity.class).setup().get();
        TextView countTips = activity.findViewById(R.id.tv_theme_count_tips);
        // Polls until the tips text has been filled with the count, then checks the full text.
        for (int i = 0; i < 40 && !String.valueOf(countTips.getText()).startsWith("Days in a row"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals("Days in a row with bills: 3", String.valueOf(countTips.getText()));
    }
}

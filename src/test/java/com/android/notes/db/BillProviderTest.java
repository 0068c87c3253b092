/*
 * Runs BillProvider under Robolectric and reaches it only through a ContentResolver at the
 * notesbill authority. The insert helper writes one bill with a fixed currency, package and
 * content, plus a chosen category, direction, amount string and timestamp. The tests then read the
 * card, detail and statistics paths, or update and delete by id path or by selection.
 */
package com.android.notes.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * P2, the bill provider: bills go into notes_bill_detail; the card adds up today's and this
 * month's expenses and this month's income; a deleted bill counts no more; the statistics group a
 * month's bills by category. An update or delete answers how many bills it changed.
 */
@RunWith(RobolectricTestRunner.class)
public class BillProviderTest {
    private static final String AUTHORITY = "content://com.provider.notesbill/";
    private static final String FOOD = "vnd.android.cursor.dir/food";
    private static final String TRAFFIC = "vnd.android.cursor.dir/traffic";
    /**
     * The first of the helper's income types, so this bill counts toward income, not expenses.
     */
    private static final String SALARY = BillDbHelper.incomeTypes[0];
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // The helper is a process-wide singleton: each test opens the bill database of its own app.
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * The amount goes in as text, so a negative string such as -7.5 can be stored; these tests
     * pass 0 for an expense and 1 for income.
     */
    private Uri insert(String eventName, int incomeOrExpenses, String amount, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("event_name", eventName);
        values.put("income_or_expenses", incomeOrExpenses);
        values.put("currency_data", amount);
        values.put("currency_type", "vnd.android.cursor.dir/cny");
        values.put("timestamp", timestamp);
        values.put("package", "manual");
        values.put("bill_content", "note " + amount);
        return resolver.insert(Uri.parse(AUTHORITY + "notes_bill_detail"), values);
    }

    @Test
    public void theCardAddsUpTodayAndThisMonthWithoutDeletedOrOlderBills() {
        long now = System.currentTimeMillis();
        Uri deleted = insert(FOOD, 0, "5", now);
        insert(FOOD, 0, "12.5", now);
        insert(TRAFFIC, 0, "-7.5", now);
        insert(SALARY, 1, "100", now);
        // 40 days back (40 × 86,400,000 ms) always falls before the first of the current month, so
        // this bill is outside both the day total and the month total.
        insert(FOOD, 0, "30", now - 40L * 24 * 3600 * 1000);
        assertNotNull(deleted);
        resolver.delete(deleted, null, null);

        Cursor card = resolver.query(Uri.parse(AUTHORITY + "notes_bill_card"),
                new String[]{"day_expenses", "month_expenses", "month_income"}, null, null, null);
        assertTrue(card.moveToFirst());
        // The expected 20 is 12.5 plus 7.5: the deleted 5 and the 40-day-old 30 are left out, and
        // the -7.5 traffic bill adds by its size.
        assertEquals(20.0, card.getDouble(0), 0.001);
        assertEquals(20.0, card.getDouble(1), 0.001);
        // The salary bill is the only income, so month_income is 100.
        assertEquals(100.0, card.getDouble(2), 0.001);
        card.close();

        Cursor details = resolver.query(Uri.parse(AUTHORITY + "notes_bill_detail"),
                new String[]{"_id", "bill_content"}, null, null, null);
        // Five bills were inserted and one was deleted, so the detail path returns the other 4.
        assertEquals(4, details.getCount());
        details.close();
    }

    @Test
    public void theMonthlyStatisticsCountAndSumEachCategory() {
        long now = System.currentTimeMillis();
        insert(FOOD, 0, "12.5", now);
        insert(FOOD, 0, "7.5", now);
        insert(TRAFFIC, 0, "3", now);
        insert(SALARY, 1, "100", now);
        // The statistics date a bill in UTC+8.
        Calendar shanghai = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        shanghai.setTimeInMillis(now);
        String year = String.valueOf(shanghai.get(Calendar.YEAR));
        // Calendar months are zero-based, so +1 and two digits give, for example, 03 for March,
        // the form the arguments are matched in.
        String month = String.format("%02d", shanghai.get(Calendar.MONTH) + 1);

        // The arguments are year, month and 0, with no selection of this test's own; only the
        // expense categories come back.
        Cursor stats = resolver.query(Uri.parse(AUTHORITY + "notes_bill_statist_detail"), null, null,
                new String[]{year, month, "0"}, null);
        Map<String, Double> amounts = new HashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        while (stats.moveToNext()) {
            counts.put(stats.getString(stats.getColumnIndex("event_name")),
                    stats.getInt(stats.getColumnIndex("type_count")));
            amounts.put(stats.getString(stats.getColumnIndex("event_name")),
                    stats.getDouble(stats.getColumnIndex("amount")));
        }
        stats.close();
        // Two categories, not three: the salary bill is income and falls outside this query.
        assertEquals(2, amounts.size());
        // FOOD sums its two bills, 12.5 + 7.5 = 20, with a count of 2.
        assertEquals(20.0, amounts.get(FOOD), 0.001);
        assertEquals(2, (int) counts.get(FOOD));
        assertEquals(3.0, amounts.get(TRAFFIC), 0.001);

        // bill_type=1 asks for income by month; the salary is the only income bill, so the first
        // row holds its 100.
        Cursor months = resolver.query(Uri.parse(AUTHORITY + "notes_bill_statist_all?bill_type=1"),
                new String[]{"year", "month", "amount"}, null, null, null);
        assertTrue(months.moveToFirst());
        assertEquals(100.0, months.getDouble(2), 0.001);
        months.close();
    }

    @Test
    public void updateAndDeleteAnswerHowManyBillsTheyChanged() {
        Uri bill = insert(FOOD, 0, "5", System.currentTimeMillis());
        ContentValues values = new ContentValues();
        values.put("currency_data", "6");
        // Updating through the id path reports the one changed row.
        assertEquals(1, resolver.update(bill, values, null, null));
        values = new ContentValues();
        values.put("currency_data", "7");
        // Updating the same row by selection on the base path also reports one.
        assertEquals(1, resolver.update(Uri.parse(AUTHORITY + "notes_bill_detail"), values, "_id=?",
                new String[]{bill.getLastPathSegment()}));
        assertEquals(1, resolver.delete(bill, null, null));
    }

    @Test
    public void updatingOnlyTheAmountKeepsTheBillsTimeAndSource() {
        // A timestamp from an earlier month shows that the update did not reset the time to now.
        long lastMonth = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
        Uri bill = insert(FOOD, 0, "5", lastMonth);
        ContentValues values = new ContentValues();
        values.put("currency_data", "6");
        resolver.update(bill, values, null, null);

        Cursor cursor = resolver.query(bill, new String[]{"timestamp", "package"}, null, null, null);
        assertTrue(cursor.moveToFirst());
        // Only currency_data was in the update, so the timestamp and package must come back as
        // they were inserted.
        assertEquals(lastMonth, cursor.getLong(0));
        assertEquals("manual", cursor.getString(1));
        cursor.close();
    }
}

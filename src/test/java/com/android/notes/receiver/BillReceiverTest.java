/*
 * Sends bill parse results to the app as broadcasts and counts rows in the bill detail table
 * through BillProvider. setUp resets the BillDbHelper singleton, registers the provider, stores
 * one manual bill and turns automatic accounting on, so each test starts with one row. receive
 * sends one result and waits while the stored bill is written, off the main thread included.
 */
package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.notes.db.BillDbHelper;
import com.android.notes.db.BillProvider;
import com.android.notes.newfunction.autobill.AutoBillUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * E3: the AI engine's parse result of a bank SMS becomes an automatic expense bill; the same
 * bill told twice within two minutes is stored once; a foreign currency is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class BillReceiverTest {
    private static final Uri DETAIL = Uri.parse("content://com.provider.notesbill/notes_bill_detail");
    private Application app;

    @Before
    public void setUp() {
        // The helper is a process-wide singleton: each test opens the bill database of its own app.
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        app = RuntimeEnvironment.getApplication();
        // The manual row is a baseline: bills from SMS carry the package 'mms', so a count by
        // package leaves it out, while count(null) includes it.
        ContentValues manual = new ContentValues();
        manual.put("event_name", "vnd.android.cursor.dir/food");
        manual.put("income_or_expenses", 0);
        manual.put("currency_data", "3");
        manual.put("package", "manual");
        app.getContentResolver().insert(DETAIL, manual);
        AutoBillUtils.setAutoAccountChecked(app, true);
    }

    private void receive(String json) throws Exception {
        app.sendBroadcast(new Intent("com.vivo.aiengine.action.PROCESS_BILL_PARSE_RESULT")
                .setPackage(app.getPackageName()).putExtra("bill_parse_result", json));
        // Twenty rounds of idling with 50 ms sleeps give the receiver about one second, including
        // work done off the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private int count(String selection) {
        Cursor cursor = app.getContentResolver().query(DETAIL, new String[]{"_id"}, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void twoEqualSmsExpensesAreBothStoredAndAForeignCurrencyIsDropped() throws Exception {
        long time = System.currentTimeMillis();
        // The JSON follows a "result: " prefix. The amount 1,234.50, with its thousands comma, is
        // expected to come out as 1234.5, and title_num 01001 as scene id 1001.
        String sms = "result: {\"title_num\":\"01001\",\"io_ty\":\"支出\",\"my\":\"1,234.50\","
                + "\"my_ty\":\"人民币\",\"my_unit\":\"元\",\"time_stamp_mills\":" + time + "}";

        receive(sms);
        receive(sms);
        // The same kind of expense, but in dollars (美元) rather than yuan; it adds no row.
        receive("{\"title_num\":\"01001\",\"io_ty\":\"支出\",\"my\":\"20\",\"my_ty\":\"美元\","
                + "\"time_stamp_mills\":" + time + "}");

        // Two identical results sent one after the other leave two mms rows, and the dollar result
        // leaves none.
        assertEquals(2, count("package = 'mms'"));
        Cursor cursor = app.getContentResolver().query(DETAIL,
                new String[]{"currency_data", "income_or_expenses", "scene_id", "timestamp"},
                "package = 'mms'", null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1234.5, cursor.getDouble(0), 0.001);
        assertEquals(0, cursor.getInt(1));
        assertEquals(1001, cursor.getInt(2));
        assertEquals(time, cursor.getLong(3));
        cursor.close();
        // Three rows in all: the manual baseline plus the two SMS bills.
        assertEquals(3, count(null));
    }
}

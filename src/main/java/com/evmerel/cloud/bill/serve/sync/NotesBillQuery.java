/*
 * Reads bill rows from the notes bill content provider and maps them to BillRecord objects.
 * queryBills queries the detail table with DETAIL_PROJECTION for rows whose deleted column is 0,
 * and readBill maps one cursor row by column position. The card and property URIs and projections
 * are kept alongside as constants.
 */
package com.evmerel.cloud.bill.serve.sync;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evmerel.cloud.bill.serve.helper.BillLogger;

import java.util.ArrayList;

/**
 * 账单内容提供者查询工具
 */
public class NotesBillQuery {
    public static final String[] CARD_PROJECTION = new String[]{"_id", "event_name", 
    "timestamp", "income_or_expenses", "currency_data", "currency_type", "day_expenses", "month_expenses", "month_income"};
    /**
     * readBill reads by index, so this order must stay: 0 _id, 1 event_name, 2 timestamp, 4
     * income_or_expenses up to 12 source_id; index 3, is_encrypt, is not read.
     */
    public static final String[] DETAIL_PROJECTION = new String[]{"_id", "event_name", "timestamp", 
    "is_encrypt", "income_or_expenses", "currency_data", "currency_type", "bill_content", "create_time", 
    "package", "dirty", "deleted", "source_id"};
    public static final String[] PROP_PROJECTION = new String[]{"property_key", "property_value"};

    public static final Uri CARD_URI = Uri.parse("content://com.provider.notesbill/notes_bill_card");
    public static final Uri DETAIL_URI = Uri.parse("content://com.provider.notesbill/notes_bill_detail");
    public static final Uri PROP_URI = Uri.parse("content://com.provider.notesbill/notes_bill_prop");

    /**
     * Expects a cursor positioned on a row from a DETAIL_PROJECTION query; a different column
     * order would put values into the wrong fields.
     */
    public static BillRecord readBill(Cursor cursor) {
        BillRecord billRecord = new BillRecord();
        billRecord.id = cursor.getInt(0);
        billRecord.eventName = cursor.getString(1);
        billRecord.updateTime = cursor.getLong(2);
        billRecord.incomeOrExpenses = cursor.getInt(4);
        billRecord.currencyData = cursor.getDouble(5);
        billRecord.currencyType = cursor.getString(6);
        billRecord.billContent = cursor.getString(7);
        billRecord.createTime = cursor.getLong(8);
        billRecord.packageName = cursor.getString(9);
        billRecord.dirty = cursor.getInt(10);
        billRecord.sourceId = cursor.getString(12);
        billRecord.deleted = cursor.getInt(11);
        return billRecord;
    }

    public static ArrayList<BillRecord> queryBills(Context context) {
        ArrayList<BillRecord> bills = new ArrayList<>();
        // Adds need_query_deleted=true to the URI; the where clause below still keeps only rows
        // with deleted=0.
        Uri uri = DETAIL_URI.buildUpon().appendQueryParameter("need_query_deleted", "true").build();

        StringBuffer whereStringBuffer = new StringBuffer().append("deleted").append("=0");

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, DETAIL_PROJECTION, whereStringBuffer.toString(), null, null);
            // A null cursor or zero rows gives null, which LocalBillLoader turns into an empty
            // list.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    bills.add(readBill(cursor));
                    cursor.moveToNext();
                }

                return bills;
            } else {
                BillLogger.error("NotesBillQueryTask", "no bill data.");
                return null;
            }
        } catch (Exception e) {
            BillLogger.error("NotesBillQueryTask", "erro in getDetailNotes|list is " + e.getMessage());
        } finally {
            // Runs on the return paths above as well, so the cursor is closed whether rows were
            // found, none were found or reading failed.
            if (cursor != null) {
                cursor.close();
            }
        }

        return bills;
    }
}

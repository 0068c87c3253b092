/*
 * Reads the bill rows through NotesBillQuery and wraps each in a SyncBillNote, keeping the order
 * the provider returned.
 */
package com.evmerel.cloud.bill.serve.sync;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地账单数据加载器
 */
public class LocalBillLoader {

    private final Context context;

    public LocalBillLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list, never null, when the query gives null or no rows.
     */
    public List<SyncBillNote> loadLocalBills() throws IOException {
        List<SyncBillNote> result = new ArrayList<SyncBillNote>();
        ArrayList<BillRecord> bills = NotesBillQuery.queryBills(context);
        if (bills != null && bills.size() > 0) {
            for (BillRecord bill : bills) {
                SyncBillNote note = new SyncBillNote(bill);
                result.add(note);
            }
        }
        return result;
    }
}

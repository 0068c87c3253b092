package com.android.notes.notesbill;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.notes.utils.AppContextHolder;

/**
 * The bill figures the home screen's bill card reads without querying each time: the number of
 * bills (-1 until counted), the bills themselves as a cursor, and the span of their creation times
 * (earliest, latest), loaded once the application has started. A change to the bills drops it.
 */
public class BillSummaryCache {
    private static final Uri DETAIL_URI = Uri.parse("content://com.provider.notesbill/notes_bill_detail");
    private static final BillSummaryCache INSTANCE = new BillSummaryCache();

    public static volatile long sTotalCount = -1L;
    public static volatile long[] sRange;

    private static Cursor sSummary;
    private static ContentObserver sObserver;

    private BillSummaryCache() {
    }

    public static BillSummaryCache getInstance() {
        return INSTANCE;
    }

    /** The bills that are not deleted; the count becomes the cached total. */
    public static synchronized Cursor getSummary() {
        if (sObserver == null) {
            // A change to the bills drops the cache; the next read counts again.
            sObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    synchronized (BillSummaryCache.class) {
                        if (sSummary != null) {
                            sSummary.close();
                        }
                        sSummary = null;
                        sTotalCount = -1L;
                    }
                }
            };
            AppContextHolder.getContext().getContentResolver().registerContentObserver(DETAIL_URI, true, sObserver);
        }
        if (sSummary == null || sSummary.isClosed()) {
            Cursor cursor = AppContextHolder.getContext().getContentResolver().query(DETAIL_URI,
                    new String[]{"_id", "create_time"}, "deleted = 0", null, "create_time DESC");
            sSummary = cursor != null ? cursor : new MatrixCursor(new String[]{"_id", "create_time"});
            sTotalCount = sSummary.getCount();
        }
        return sSummary;
    }

    /** The earliest and latest creation time of the bills, or null while there are none. */
    public long[] loadRange() {
        synchronized (BillSummaryCache.class) {
            Cursor cursor = getSummary();
            if (!cursor.moveToLast()) {
                return null;
            }
            long earliest = cursor.getLong(1);
            cursor.moveToFirst();
            return new long[]{earliest, cursor.getLong(1)};
        }
    }
}

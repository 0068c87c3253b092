/*
 * Exposes the notes app's settings entries to the system settings search as raw index rows. Only
 * queryRawData produces data: it asks SettingsIndexables.ITEM_LISTER for entries and copies each
 * entry's fields into one MatrixCursor row. The XML-resource and non-indexable-key queries return
 * null. After the rows are built, queryRawData schedules the whole process to exit one second
 * later. The static block chooses the default rank once, at class load.
 */
package com.android.notes.settingsearch;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.FtBuild;
import android.os.Handler;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;
import android.util.ArraySet;

import com.android.notes.utils.NoteLog;

import java.util.Collection;
import java.util.List;

public class NotesSearchIndexablesProvider extends SearchIndexablesProvider {

    private static final String TAG = "NotesSearchIndexablesProvider";

    /**
     * Rank written into column 0 when the ROM version is below 9.2; for example ROM 6.0 gives
     * -4160 and ROM 4.5 gives -4600.
     */
    private static final int defaultRank;

    private static final Collection<String> ignoredKeys = new ArraySet<>();

    /**
     * Created on the thread that constructs the provider and used only to post the delayed exit.
     */
    private Handler handler = new Handler();

    static {
        ignoredKeys.add(null);
        ignoredKeys.add("");
        defaultRank = FtBuild.getRomVersion() >= 5.0f ? -4160 : -4600;
    }

    @Override
    public boolean onCreate() {
        NoteLog.d(TAG, "onCreate");
        return true;
    }

    @Override
    public Cursor queryXmlResources(String[] projection) {
        NoteLog.d(TAG, "queryXmlResources");
        return null;
    }

    @Override
    public Cursor queryRawData(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        NoteLog.i(TAG, "queryRawData");
        final List<SearchableEntry> list = SettingsIndexables.ITEM_LISTER
                .listItems(getContext(), true);
        // A null list yields a cursor with the raw-index columns but no rows, and no exit is
        // scheduled.
        if (list == null) {
            return cursor;
        }

        int databaseVersion = 0;
        // On ROM 9.2 or later every row gets rank -7100 instead of defaultRank.
        if (FtBuild.getRomVersion() >= 9.2f) {
            databaseVersion = 1;
        }

        for (SearchableEntry entry : list) {
            // Indexes must follow the order of SearchIndexablesContract.INDEXABLES_RAW_COLUMNS, since
            // the array is sized from it.
            Object[] ref = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
            ref[0] = Integer.valueOf(databaseVersion != 0 ? -7100 : defaultRank);
            ref[1] = entry.title;
            ref[2] = entry.summaryOn;
            ref[3] = entry.summaryOff;
            ref[4] = entry.entries;
            ref[5] = entry.keywords;
            ref[6] = entry.screenTitle;
            ref[7] = entry.className;
            ref[8] = entry.iconResId;
            ref[9] = entry.intentAction;
            ref[10] = entry.intentTargetPackage;
            ref[11] = entry.intentTargetClass;
            ref[12] = entry.key;
            ref[13] = entry.userId;
            ref[14] = 0;
            ref[15] = null;

            cursor.addRow(ref);
        }
        // 数据返回后延迟结束进程
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ends the whole process, not just this provider, so any other component
                    // running in the same process stops too.
                    System.exit(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
        return cursor;
    }

    @Override
    public Cursor queryNonIndexableKeys(String[] projection) {
        NoteLog.d(TAG, "queryNonIndexableKeys");
        return null;

    }
}

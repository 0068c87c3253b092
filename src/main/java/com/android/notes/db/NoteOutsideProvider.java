/*
 * Wraps the base note provider for outside callers. Before delegating to the internal query,
 * insert, delete and update methods, it narrows selections, strips protected columns and records
 * each caller's kind of access once. URI matches of 2 or below are restricted when the caller
 * lacks the full-access permission, and match 37 is restricted for every caller. Restriction ANDs
 * the caller's clause, after checkSelection compiles it alone, with fixed dirty and encryption or
 * password conditions plus the recycle selection.
 */
package com.android.notes.db;

import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.notes.notestask.NoteTaskUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NoteOutsideProvider extends NoteProvider {

    /**
     * Remembers package-plus-code keys that were already reported, so each pair is sent once per
     * provider lifetime; onCreate clears it.
     */
    private final Set reportedKeys = new CopyOnWriteArraySet();

    private boolean lacksFullPermission() {
        // True only when the permission is denied; callers holding it skip every restriction below
        // except the one for match 37.
        return getContext().checkCallingOrSelfPermission("com.provider.notes.full") == PackageManager.PERMISSION_DENIED;
    }

    // the caller's selection must compile on its own, so it cannot close the parentheses put around it
    private void checkSelection(String selection) {
        NoteDBHelper.getInstance(getContext()).getReadableDatabase().compileStatement("SELECT 1 FROM notestable WHERE " + selection).close();
    }

    private void reportAccess(int accessCode, String callingPackage) {
        // Example: package p with code 3 gives the key p3. The codes used below are 1 for insert,
        // 2 for update, 3 for query and 4 for delete.
        String key = callingPackage + accessCode;
        if (!reportedKeys.contains(key)) {
            reportedKeys.add(key);
            Map params = new HashMap();
            params.put("type", String.valueOf(accessCode));
            params.put("from", callingPackage);
            //上报不重复数据
            StatisticsUtils.reportEvent("040|10034", true, params);
        }
    }

    /**
     * Tag 1116异常
     */
    private static final int TAG_GET_RECYCLE_FAILED = 1116;

    public static String getRecycleSelection() {
        String selection = null;
        try {
            // Any exception or error while reading the constant is logged and reported, and null
            // is returned; callers then add no recycle clause.
            selection = NoteTaskUtils.SELECTION_ALL_INCLUDE_RECYCLE_NOTES;
        } catch (Exception | Error e) {
            LogUtils2.e("NoteOutsideProvider", "getSelectionAllIncludeRecycleNotes failed:", e);
            StatisticsUtils.reportException(TAG_GET_RECYCLE_FAILED, "getSelectionAllIncludeRecycleNotes failed:" + StatisticsUtils.getStackTraceString(e));
        }
        return selection;
    }

    public boolean onCreate() {
        reportedKeys.clear();
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String callingPackage = getCallingPackageName();
        int match = URI_MATCHER.match(uri);
        // the text "null" counts as no selection
        boolean noSelection = selection == null || "".equals(selection) || "null".equals(selection);
        // Example: a caller without the permission passes title LIKE ?; it becomes (title LIKE ?)
        // AND dirty < 2 AND isEncrypted = 0, followed by AND and the recycle clause when one is
        // available.
        if (match <= 2) {
            if (lacksFullPermission()) {
                if (noSelection) {
                    selection = "dirty < 2 AND isEncrypted = 0";
                } else {
                    // A clause that fails to compile stops the query with the database's exception
                    // before any rows are read.
                    checkSelection(selection);
                    selection = "(" + selection + ") AND dirty < 2 AND isEncrypted = 0";
                }

                String recycleSelection = getRecycleSelection();
                if (!TextUtils.isEmpty(recycleSelection)) {
                    selection = selection + " AND " + recycleSelection;
                }
                // Queries from the one search package named here are not reported.
                if (!"com.vivo.globalsearch".equals(callingPackage)) {
                    reportAccess(3, callingPackage);
                }
            }
        } else if (match == 37) {
            // Here the filter uses has_passwd instead of isEncrypted and applies regardless of the
            // caller's permission.
            if (noSelection) {
                selection = "dirty < 2 AND has_passwd < 2";
            } else {
                checkSelection(selection);
                selection = "(" + selection + ") AND dirty < 2 AND has_passwd < 2";
            }

            String recycleSelection2 = getRecycleSelection();
            if (!TextUtils.isEmpty(recycleSelection2)) {
                selection = selection + " AND " + recycleSelection2;
            }
            if (!"com.vivo.globalsearch".equals(callingPackage)) {
                reportAccess(3, callingPackage);
            }
        }
        return queryInternal(uri, projection, selection, selectionArgs, sortOrder, callingPackage);
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        String callingPackage = getCallingPackageName();
        // Inserts from callers without the permission are only reported, not blocked or filtered.
        if (URI_MATCHER.match(uri) <= 2 && lacksFullPermission()) {
            reportAccess(1, callingPackage);
        }
        return insertInternal(uri, contentValues, callingPackage);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String callingPackage = getCallingPackageName();
        if (URI_MATCHER.match(uri) <= 2 && lacksFullPermission()) {
            // Restricted deletes remove nothing and report 0 rows without reaching the internal
            // delete.
            reportAccess(4, callingPackage);
            return 0;
        }
        return deleteInternal(uri, selection, selectionArgs, callingPackage);
    }

    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        String callingPackage = getCallingPackageName();
        if (URI_MATCHER.match(uri) <= 2 && lacksFullPermission()) {
            // Same selection rewrite as query, including treating the text null as no selection.
            if (selection == null || "".equals(selection) || "null".equals(selection)) {
                selection = "dirty < 2 AND isEncrypted = 0";
            } else {
                checkSelection(selection);
                selection = "(" + selection + ") AND dirty < 2 AND isEncrypted = 0";
            }

            String recycleSelection = getRecycleSelection();
            if (!TextUtils.isEmpty(recycleSelection)) {
                selection = selection + " AND " + recycleSelection;
            }
            // Removing these keys stops callers without the permission from changing password or
            // dirty state through an update.
            if (contentValues.containsKey("has_passwd")) {
                contentValues.remove("has_passwd");
            }
            if (contentValues.containsKey("dirty")) {
                contentValues.remove("dirty");
            }
            reportAccess(2, callingPackage);
        }
        // Callers that hold the permission reach here with their selection and values unchanged.
        return updateInternal(uri, contentValues, selection, selectionArgs, callingPackage);
    }
}

/*
 * Exposes the bill tables of an encrypted notes database through a content provider. A static
 * UriMatcher maps eight paths under one authority to codes 1 to 8, and query, insert, delete and
 * update each open the database through a shared helper with a key from DatabaseKeyUtils, then
 * switch on that code. Writes turn readable names (event, package, currency) into foreign-key ids
 * through the helper before writing, and keep free bill text in a separate content table keyed by
 * the detail row's id. After a write the provider sends a local broadcast, a package-targeted
 * broadcast unless that package is the caller, and a content-resolver change notice whose URI
 * depends on the caller.
 */
package com.android.notes.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.common.ProjectionMap;
import com.android.notes.utils.BillThemeUtils;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Holds no per-call state beyond the helper, so every method reads its inputs from the Uri, the
 * ContentValues and the selection it is given.
 */
public class BillProvider extends ContentProvider {
    /**
     * Assigned in onCreate; each CRUD method asks it for a writable database with the current key
     * rather than caching one here.
     */
    private BillDbHelper dbHelper;
    /**
     * Codes added below are the case labels in every switch; an unmatched Uri gives NO_MATCH (-1)
     * and reaches the default branch, which throws in writes and returns null in query.
     */
    static private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Base column map for the card query only; it is copied and extended per call because the sum
     * columns depend on the current date.
     */
    static private ProjectionMap projectionMap;

    static {
        uriMatcher.addURI("com.provider.notesbill", "notes_bill_detail", 1);
        // The '#' wildcard accepts only a numeric last segment, so ContentUris.parseId on code 2
        // always sees digits.
        uriMatcher.addURI("com.provider.notesbill", "notes_bill_detail/#", 2);
        uriMatcher.addURI("com.provider.notesbill", "notes_bill_card", 3);
        uriMatcher.addURI("com.provider.notesbill", "notes_bill_prop", 4);
        uriMatcher.addURI("com.provider.notesbill", "notes_bill_statist_all", 5);
        uriMatcher.addURI("com.provider.notesbill", "notes_bill_statist_detail", 6);
        uriMatcher.addURI("com.provider.notesbill", "notes_bill_statist_detail_type", 7);
        // Code 8 is acted on only by delete; query lets it fall through and returns null, and
        // insert and update reject it.
        uriMatcher.addURI("com.provider.notesbill", "notes_bill_delete_all", 8);

        // Every joined table in the card query has an _id column, so _id must be qualified to the
        // card table; the other aliased names are pinned to one table each, while plain columns
        // pass through unchanged.
        projectionMap = ProjectionMap.builder()
                .addAliasedColumn("_id", "notes_bill_card._id")
                .addAliasedColumn("event_name", "notes_bill_event.event_name")
                .addColumn("timestamp")
                .addColumn("is_encrypt")
                .addColumn("income_or_expenses")
                .addColumn("card_encrypt")
                .addColumn("currency_data")
                .addAliasedColumn("currency_type", "notes_bill_currency.currency_type")
                .addAliasedColumn("package", "notes_bill_source.package")
                .build();
    }

    @Override
    public boolean onCreate() {
        Logger.d("BillProvider", "------onCreate-----");
        // Only fetches the shared helper; the database itself is opened lazily in each call
        // because it needs the key at that time.
        dbHelper = BillDbHelper.getInstance(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] strings, @Nullable String selection,
                        @Nullable String[] setringArgs, @Nullable String sortOrder) {
        Logger.d("BillProvider", "query uri:" + uri + ",projection:" + Arrays.toString(
                strings) + " selection is " + selection + " setringArgs is " + Arrays.toString(
                setringArgs) + ", callingPackage=" + getCallingPackageSafe() + ", thread=" + Thread.currentThread().getName());
        // Match is computed before opening the database so the error handler below can tell which
        // path failed.
        final int match = uriMatcher.match(uri);
        Logger.d("BillProvider", "match is " + match);
        SQLiteDatabase db = null;
        try {
            // Opening with the key can throw UnsatisfiedLinkError when the native code behind the
            // encrypted database cannot be linked.
            db = dbHelper.getWritableDatabase(DatabaseKeyUtils.getDatabaseKey());
        } catch (UnsatisfiedLinkError e) {
            // Only one specific caller package querying properties (code 4) has this error
            // absorbed: the provider logs, starts database initialisation and returns a null
            // cursor; any other caller or path rethrows it.
            if ("com.vivo.aiengine".equals(getCallingPackageSafe())
                    && (match == 4)) {
                try {
                    // Logging is wrapped on its own so that a failure while reading the date or
                    // unlock state cannot stop the initDatabase call that follows.
                    Logger.d("BillProvider", "<query> UnsatisfiedLinkError, lastEnterTime=" +
                            NotesUtils.getCurrentDate() + ", isUserUnlocked=" + StaticUtils.isUserUnlocked(getContext()));
                } catch (Exception exception) {
                    Logger.e("BillProvider", "<query> getLastEnterTime exception",
                            exception);
                }
                DatabaseKeyUtils.initDatabase(getContext());
                return null;
            } else {
                throw e;
            }
        }
        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Only code 1 honours this flag. Default false hides deleted rows; for example
        // "?need_query_deleted=1" gives true and the filter is skipped, while "=0" or "=false"
        // keep it.
        final boolean forSdHolder = getQueryBoolean(uri,
                "need_query_deleted", false);
        Cursor cursor = null;
        switch (match) {
            case 1: // notes_bill_detail
                // view_detail is the flattened bill view that codes 1, 2 and 7 read from.
                builder.setTables("view_detail");
                if (!forSdHolder) {
                    selection = addNotDeletedFilter(selection);
                }
                cursor = builder.query(db, strings, selection, setringArgs, null, null, sortOrder);
                if (cursor != null) {
                    // Registering the request Uri lets observers of it learn of changes when
                    // notifyChange fires on a matching Uri.
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case 2: // notes_bill_detail/#
                builder.setTables("view_detail");
                long id = ContentUris.parseId(uri);
                // Unlike code 1, the single-row path always hides deleted rows, whatever the query
                // parameter says.
                selection = addNotDeletedFilter(selection);
                // SQLiteQueryBuilder joins this clause to the caller's selection with AND; id is a
                // parsed long, so the concatenated text holds only digits.
                builder.appendWhere("_id = " + id);
                cursor = builder.query(db, strings, selection, setringArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case 3: // notes_bill_card
                long todayStart = 0;
                long monthStart = 0;
                long monthEnd = 0;
                // The calendar uses the device's default time zone, so day and month bounds are
                // local, not UTC.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                todayStart = cal.getTimeInMillis();
                // 24*60*60*1000 - 1000 = 86,399,000 ms after midnight, i.e. 23:59:59 of the same
                // day; BETWEEN is inclusive at both ends.
                final long todayEnd = todayStart + 24 * 60 * 60 * 1000 - 1000;
                // The calendar is already at today's midnight, so moving to day 1 gives the first
                // midnight of this month.
                cal.set(Calendar.DAY_OF_MONTH, 1);
                monthStart = cal.getTimeInMillis();
                cal.add(Calendar.MONTH, 1);
                // Example: on 15 March, monthStart is 1 March 00:00:00, adding a month gives 1
                // April 00:00:00, and subtracting 1000 ms gives 31 March 23:59:59.
                monthEnd = cal.getTimeInMillis() - 1000;
                // Each sum is a scalar subquery over all non-deleted detail rows, not only the
                // joined row, so every result row carries the same totals; ifnull turns "no rows"
                // into 0. Flag 0 counts as expenses here and 1 as income.
                String todayExpensesSum = " ifnull((select sum(notes_bill_detail.currency_data) from notes_bill_detail"
                        + " where notes_bill_detail.income_or_expenses = 0 and notes_bill_detail.deleted = 0"
                        + " and notes_bill_detail.timestamp between " + todayStart + " and " + todayEnd
                        + "),0) ";
                String monthExpensesSum = " ifnull((select sum(notes_bill_detail.currency_data) from notes_bill_detail"
                        + " where notes_bill_detail.income_or_expenses = 0 and notes_bill_detail.deleted = 0"
                        + " and notes_bill_detail.timestamp between " + monthStart + " and " + monthEnd
                        + "),0) ";
                String monthIncomeSum = " ifnull((select sum(notes_bill_detail.currency_data) from notes_bill_detail"
                        + " where notes_bill_detail.income_or_expenses = 1 and notes_bill_detail.deleted = 0"
                        + " and notes_bill_detail.timestamp between " + monthStart + " and " + monthEnd
                        + "),0) ";
                // Inner joins drop any card whose detail row lacks a matching event, currency or
                // source; the left outer join keeps rows that have no bill text.
                builder.setTables(
                        "notes_bill_card"
                        + " JOIN "
                        + "notes_bill_detail"
                        + " ON (notes_bill_card._id = notes_bill_detail._id)"
                        + " JOIN "
                        + "notes_bill_event"
                        + " ON (notes_bill_detail.event_id=notes_bill_event._id)"
                        + " JOIN "
                        + "notes_bill_currency"
                        + " ON (notes_bill_detail.currency_id = notes_bill_currency._id)"
                        + " JOIN "
                        + "notes_bill_source"
                        + " ON (notes_bill_detail.data_source_id = notes_bill_source._id)"
                        + " LEFT OUTER JOIN "
                        + "notes_bill_content"
                        + " ON (notes_bill_detail._id = notes_bill_content._id)");
                // Built per query so the three date-bound subqueries use the bounds computed
                // above; bill_content falls back to an empty string when the outer join finds no
                // text.
                builder.setProjectionMap(ProjectionMap.builder()
                        .addColumns(projectionMap)
                        .addAliasedColumn("day_expenses", todayExpensesSum)
                        .addAliasedColumn("month_expenses", monthExpensesSum)
                        .addAliasedColumn("month_income", monthIncomeSum)
                        .addAliasedColumn("bill_content", "ifnull(bill_content,'')")
                        .build());
                cursor = builder.query(db, strings, selection, setringArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case 4: // notes_bill_prop
                // The bill_prop parameter picks one property by name, or all of them for
                // "all_props"; a missing parameter is passed on as null, and no notification Uri
                // is set for this path.
                String type = uri.getQueryParameter("bill_prop");
                if ("all_props".equals(type)) {
                    cursor = PropertyUtils.queryAllProperties(db);
                } else {
                    cursor = PropertyUtils.queryProperty(db, type);
                }
                break;
            case 5: // notes_bill_statist_all
                String billType = uri.getQueryParameter("bill_type");
                // Only the exact string "0" selects expenses; any other value, or none, selects
                // the income statistics view.
                if ("0".equals(billType)) {
                    builder.setTables("view_expenses_statist");
                } else {
                    builder.setTables("view_income_statist");
                }
                cursor = builder.query(db, strings, selection, setringArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            // Projection and selection are ignored here. setringArgs must give three values in
            // order: a four-digit year, a two-digit month and the income flag; strftime zero-pads
            // months, so March must be passed as "03", not "3". One row comes back per event_name,
            // with its count and summed amount.
            case 6: // notes_bill_statist_detail
                // 28800 seconds shifts the stored UTC time to UTC+8
                cursor = db.rawQuery(
                        "select strftime('%Y',datetime(timestamp/1000+28800,'unixepoch')) as year,"
                                + "strftime('%m',datetime(timestamp/1000+28800,'unixepoch')) as month,count("
                                + "_id"
                                + ") as " + "type_count" + ","
                                + "event_name" + ","
                                + "sum(currency_data) as amount from view_detail " +
                                "where year = ? and month = ? and income_or_expenses = ? and deleted = 0 group by event_name",
                        setringArgs);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            case 7: // notes_bill_statist_detail_type
                builder.setTables("view_detail");
                // These four placeholders come before any in the caller's selection, so the args
                // run year, month, flag, event name, then the selection's own values.
                builder.appendWhere("strftime('%Y',datetime(timestamp/1000+28800,'unixepoch')) = ? " +
                        "and strftime('%m',datetime(timestamp/1000+28800,'unixepoch')) = ? and income_or_expenses = ? " +
                        "and event_name = ? and deleted = 0");
                cursor = builder.query(db, strings, selection, setringArgs, null, null, sortOrder);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
                break;
            // Delete-all and unknown Uris return a null cursor from query.
            case 8:
            default:
                break;
        }
        return cursor;
    }

    /**
     * Wraps the caller's selection so an OR inside it cannot escape the filter; for example
     * "amount > ?" becomes "deleted = 0 AND (amount > ?)", and an empty selection becomes just
     * "deleted = 0".
     */
    private String addNotDeletedFilter(String selection) {
        // Called with true, deletedFilter returns a non-empty clause, so the emptiness check below
        // always passes.
        final String deletedFilter = deletedFilter(true);
        if (!TextUtils.isEmpty(deletedFilter)) {
            if (TextUtils.isEmpty(selection)) {
                selection = deletedFilter;
            } else {
                selection = deletedFilter + " AND (" + selection + ")";
            }
        }
        return selection;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The base implementation applies each operation in order through this provider's insert,
        // update and delete.
        return super.applyBatch(operations);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME types are reported for any Uri.
        return null;
    }

    /**
     * Own-app writes and external writes notify different Uris, so observers can react to only one
     * kind.
     */
    private void notifyBillChange(String callingPackage) {
        Uri uri;
        if ("com.android.notes".equals(callingPackage)) {
            uri = VivoNotesContract.NOTIFY_BILL_UPDATE_URI;
        } else {
            uri = VivoNotesContract.NOTIFY_BILL_UPDATE_BY_EXTERNAL_URI;
        }
        // A null observer means every registered observer of the Uri is told.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // values is read without a null check, so callers must pass a non-null set.
        final SQLiteDatabase db = dbHelper.getWritableDatabase(DatabaseKeyUtils.getDatabaseKey());
        final int match = uriMatcher.match(uri);
        boolean isEasyShare = false;
        // data_from is a marker, not a column, so it is removed before the insert; when it equals
        // "easy_share" the final change notice is skipped, but the broadcasts still go out.
        isEasyShare = values.containsKey("data_from");
        if (isEasyShare) {
            isEasyShare = values.getAsString("data_from").equals("easy_share");
            values.remove("data_from");
        }
        Logger.v("BillProvider", "--insert-- match=" + match);
        Logger.v("BillProvider", "--insert-- values=" + values);
        long rowId = -1;
        switch (match) {
            case 1: // notes_bill_detail
                // These defaults apply unless both event_name and income_or_expenses are present
                // and the name is non-empty; the name is removed because the detail row stores
                // event_id instead.
                String eventName = "vnd.android.cursor.dir/consumption";
                Integer inOrExpenses = new Integer(0);
                if (values.containsKey("event_name") && values.containsKey(
                        "income_or_expenses") && !TextUtils.isEmpty(
                        values.getAsString("event_name"))) {
                    inOrExpenses = values.getAsInteger("income_or_expenses");
                    eventName = values.getAsString("event_name");
                    values.remove("event_name");
                }
                // The helper resolves the (name, flag) pair to an id, so the same name under
                // income and expenses can map to different events.
                long eventId = dbHelper.getEventId(eventName, inOrExpenses);
                values.put("event_id", eventId);
                // Amounts are stored as the magnitude rounded to cents; see roundToCents for how
                // the sign and halves are handled.
                if (values.getAsDouble("currency_data") != null) {
                    values.put("currency_data",
                            roundToCents(
                                    values.getAsDouble("currency_data")));
                }
                // A missing or empty package falls back to a fixed default source name; package is
                // removed in both branches since the table keeps only data_source_id.
                if (values.containsKey("package")
                        && !TextUtils.isEmpty(values.getAsString("package"))) {
                    String packageName = values.getAsString("package");
                    long sourceId = dbHelper.getSourceId(packageName);
                    values.put("data_source_id", sourceId);
                    values.remove("package");
                } else {
                    values.remove("package");
                    long sourceId = dbHelper.getSourceId("alipay");
                    values.put("data_source_id", sourceId);
                }
                // Currency follows the same rule: a missing or empty type falls back to a fixed
                // default type, and only currency_id is kept.
                if (values.containsKey("currency_type")
                        && !TextUtils.isEmpty(
                        values.getAsString("currency_type"))) {
                    String currencyType = values.getAsString("currency_type");
                    long currencyId = dbHelper.getCurrencyId(currencyType);
                    values.put("currency_id", currencyId);
                    values.remove("currency_type");
                }else {
                    values.remove("currency_type");
                    long currencyId = dbHelper.getCurrencyId("vnd.android.cursor.dir/cny");
                    values.put("currency_id", currencyId);
                }
                // Each missing time column gets its own currentTimeMillis call, so the three
                // defaults can differ by a few milliseconds.
                if (!values.containsKey("timestamp")) {
                    values.put("timestamp", System.currentTimeMillis());
                }
                if (!values.containsKey("create_time")) {
                    values.put("create_time", System.currentTimeMillis());
                }
                if (!values.containsKey("update_time")) {
                    values.put("update_time", System.currentTimeMillis());
                }
                // Bill text is split off because it lives in notes_bill_content, keyed by the new
                // detail row's _id.
                String billContent = "";
                if (values.containsKey("bill_content")) {
                    billContent = values.getAsString("bill_content");
                    values.remove("bill_content");
                }
                // The "_id" null-column hack lets an otherwise empty insert succeed; insert
                // returns -1 on failure.
                rowId = db.insert("notes_bill_detail", "_id", values);
                Logger.d("BillProvider", "the detail insert is " + rowId);
                // On success the text row is written with replace under the same id and the
                // returned Uri becomes .../notes_bill_detail/<id>; on failure null is returned,
                // yet the empty flag and broadcasts below still run.
                if (rowId > 0) {
                    if (!TextUtils.isEmpty(billContent)) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_id", rowId);
                        contentValues.put("bill_content", billContent);
                        db.replace("notes_bill_content", null, contentValues);
                    }
                    uri = ContentUris.withAppendedId(uri, rowId);
                } else {
                    uri = null;
                }
                // The bills-empty flag is cleared even when the insert failed.
                BillUtils.setBillEmpty(getContext().getApplicationContext(), false);
                LocalBroadcastManager.getInstance(
                        getContext()).sendBroadcast(
                            new Intent("com.android.notes.databasechange"));
                // A broadcast targeted at a fixed package is skipped when that same package made
                // the call, so it is not told of its own write.
                if (!"com.evmerel.cloud".equals(getCallingPackageSafe())) {
                    Intent dataChangeIntent = new Intent("vivo.notes.bills.datachange");
                    dataChangeIntent.setPackage("com.evmerel.cloud");
                    getContext().sendBroadcast(dataChangeIntent);
                }
                BillThemeUtils.getInternetPermission(getContext());
                String callingPackage = getCallingPackageSafe();
                // Inserts from any caller other than the notes app itself are passed to
                // VcdAssistantUtils.reportError with the caller name and row id.
                if (!"com.android.notes".equals(callingPackage)) {
                    VcdAssistantUtils.reportError(303, callingPackage + ", rowId=" + rowId);
                }
                break;
            case 4: // notes_bill_prop
                // Property inserts are delegated whole, and the Uri is returned unchanged, with no
                // id appended.
                PropertyUtils.insertProperties(db, values);
                LocalBroadcastManager.getInstance(getContext())
                        .sendBroadcast(new Intent("com.android.notes.databasechange"));
                if (!"com.evmerel.cloud".equals(getCallingPackageSafe())) {
                    Intent dataChangeIntent = new Intent("vivo.notes.bills.datachange");
                    dataChangeIntent.setPackage("com.evmerel.cloud");
                    getContext().sendBroadcast(dataChangeIntent);
                }
                break;
            default:
                // Codes 2, 3 and 5 to 8 cannot be inserted into.
                throw new IllegalArgumentException("Unknown URL " + uri);

        }
        if (!isEasyShare) {
            notifyBillChange(getCallingPackageSafe());
        }
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase(DatabaseKeyUtils.getDatabaseKey());
        Logger.v("BillProvider", "--delete-- match=" + match);
        int count = 0;
        switch (match) {
            case 1: // notes_bill_detail
                // A hard delete of the matching detail rows; a null selection removes every row,
                // and their notes_bill_content rows are left in place.
                count = db.delete("notes_bill_detail", selection, selectionArgs);
                break;
            case 2: // notes_bill_detail/#, marked as deleted
                // By id the row is only marked deleted, so queries that filter on deleted = 0 stop
                // seeing it, while its bill text is removed outright; count is the number of rows
                // marked, 0 for an unknown id.
                long id = ContentUris.parseId(uri);
                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                count = db.update("notes_bill_detail", values, "_id = " + id, null);
                db.delete("notes_bill_content", "_id = " + id, null);
                break;
            case 8: // notes_bill_delete_all
                // Marks every detail row deleted in one statement; count stays 0 because execSQL
                // reports no row count.
                String sql = "UPDATE notes_bill_detail SET deleted=1 where _id in (select "
                        + "_id from notes_bill_detail)";
                db.execSQL(sql);
                Logger.d("BillProvider", "NOTES_BILL_DELETE_ALL");
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // The empty flag is recomputed from rows still marked deleted = 0; because
        // countActiveBills returns 0 on any error, a failed count sets the flag to empty.
        BillUtils.setBillEmpty(getContext().getApplicationContext(), countActiveBills(db) == 0);
        LocalBroadcastManager.getInstance(
                getContext()).sendBroadcast(
            new Intent("com.android.notes.databasechange"));
        if (!"com.evmerel.cloud".equals(getCallingPackageSafe())) {
            Intent intent = new Intent("vivo.notes.bills.datachange");
            intent.setPackage("com.evmerel.cloud");
            getContext().sendBroadcast(intent);
        }
        // Delete never reads a data_from marker, so it always sends the change notice.
        notifyBillChange(getCallingPackageSafe());
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase(DatabaseKeyUtils.getDatabaseKey());
        boolean isEasyShare = false;
        // Same marker handling as insert: removed from values, and "easy_share" suppresses only
        // the final change notice.
        isEasyShare = values.containsKey("data_from");
        if (isEasyShare) {
            isEasyShare = values.getAsString("data_from").equals("easy_share");
            values.remove("data_from");
        }
        Logger.v("BillProvider", "--update-- match=" + match);
        Logger.v("BillProvider", "--update-- values=" + values);
        int count = 0;
        switch (match) {
            case 1: { // notes_bill_detail
                // Unlike insert, nothing is defaulted here: each mapped field is translated only
                // when the caller sent it, so an absent package or currency leaves the stored id
                // untouched, while a present but empty one switches to the default.
                Integer inOrExpenses = null;
                String eventName = null;
                if (values.containsKey("event_name") && values.containsKey(
                        "income_or_expenses") && !TextUtils.isEmpty(
                        values.getAsString("event_name"))) {
                    inOrExpenses = values.getAsInteger("income_or_expenses");
                    eventName = values.getAsString("event_name");
                    values.remove("event_name");
                    long eventId = dbHelper.getEventId(eventName, inOrExpenses);
                    values.put("event_id", eventId);
                }
                if (values.containsKey("package")
                        && !TextUtils.isEmpty(values.getAsString("package"))) {
                    String packageName = values.getAsString("package");
                    long sourceId = dbHelper.getSourceId(packageName);
                    values.put("data_source_id", sourceId);
                    values.remove("package");
                } else if (values.containsKey("package")) {
                    values.remove("package");
                    long sourceId = dbHelper.getSourceId("alipay");
                    values.put("data_source_id", sourceId);
                }
                if (values.containsKey("currency_type")
                        && !TextUtils.isEmpty(
                        values.getAsString("currency_type"))) {
                    String currencyType = values.getAsString("currency_type");
                    long currencyId = dbHelper.getCurrencyId(currencyType);
                    values.put("currency_id", currencyId);
                    values.remove("currency_type");
                } else if (values.containsKey("currency_type")) {
                    values.remove("currency_type");
                    long currencyId = dbHelper.getCurrencyId("vnd.android.cursor.dir/cny");
                    values.put("currency_id", currencyId);
                }
                // Bill text is keyed by row id, so the first row matched by the selection in
                // view_detail supplies that id; view_detail is not filtered on deleted here, and
                // with several matches only the first gets the text.
                if (values.containsKey("bill_content")) {
                    long rowId = -1;
                    Cursor cursor = null;
                    try {
                        cursor = db.query("view_detail",
                                new String[]{"_id"}, selection, selectionArgs, null, null, null);
                        if (cursor != null && cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            rowId = cursor.getInt(0);
                        } else {
                            // When nothing matches, or the lookup throws, the method returns 0 at
                            // once, skipping the detail update, the broadcasts and the change
                            // notice.
                            return 0;
                        }
                    } catch (Exception e) {
                        Logger.e("BillProvider", "update  is " + e.getMessage());
                        return 0;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    String billContent = values.getAsString("bill_content");
                    values.remove("bill_content");
                    // An empty text removes the row's content entry; any other text replaces it.
                    if (TextUtils.isEmpty(billContent)) {
                        db.delete("notes_bill_content", "_id = "
                                + rowId, null);
                    } else {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_id", rowId);
                        contentValues.put("bill_content", billContent);
                        db.replace("notes_bill_content", null, contentValues);
                    }
                    // Reports one changed row even if only the bill text changed.
                    count = 1;
                }
                // The detail table is updated only if columns remain, and its row count then
                // replaces the 1 set above; for example {bill_content: "x"} alone returns 1
                // without touching notes_bill_detail.
                if (values.size() > 0) {
                    count = db.update("notes_bill_detail", values, selection, selectionArgs);
                }
            }
            break;
            case 2: { // notes_bill_detail/#
                // The single-row path rounds amounts, stamps dirty and update_time, and writes
                // text by the Uri's id instead of by a selection lookup.
                long id = ContentUris.parseId(uri);
                Integer inOrExpenses = null;
                String eventName = null;
                if (values.containsKey("event_name") && values.containsKey(
                        "income_or_expenses") && !TextUtils.isEmpty(
                        values.getAsString("event_name"))) {
                    inOrExpenses = values.getAsInteger("income_or_expenses");
                    eventName = values.getAsString("event_name");
                    values.remove("event_name");
                    long eventId = dbHelper.getEventId(eventName, inOrExpenses);
                    values.put("event_id", eventId);
                }
                // A present but null amount is left as null rather than rounded.
                if (values.containsKey("currency_data")) {
                    Double currencyData = values.getAsDouble("currency_data");
                    if (currencyData != null) {
                        values.put("currency_data", roundToCents(currencyData));
                    }
                }
                if (values.containsKey("package")
                        && !TextUtils.isEmpty(values.getAsString("package"))) {
                    String packageName = values.getAsString("package");
                    long sourceId = dbHelper.getSourceId(packageName);
                    values.put("data_source_id", sourceId);
                    values.remove("package");
                } else if (values.containsKey("package")) {
                    values.remove("package");
                    long sourceId = dbHelper.getSourceId("alipay");
                    values.put("data_source_id", sourceId);
                }
                if (values.containsKey("currency_type")
                        && !TextUtils.isEmpty(
                        values.getAsString("currency_type"))) {
                    String currencyType = values.getAsString("currency_type");
                    long currencyId = dbHelper.getCurrencyId(currencyType);
                    values.put("currency_id", currencyId);
                    values.remove("currency_type");
                } else if (values.containsKey("currency_type")) {
                    values.remove("currency_type");
                    long currencyId = dbHelper.getCurrencyId("vnd.android.cursor.dir/cny");
                    values.put("currency_id", currencyId);
                }
                // dirty is set to 1 and update_time to now unless the caller sends them, so values
                // is never empty at the update below.
                if (!values.containsKey("dirty")) {
                    values.put("dirty", 1);
                }
                if (!values.containsKey("update_time")) {
                    values.put("update_time", System.currentTimeMillis());
                }
                // Three cases: null (no key) leaves the text untouched, an empty string deletes
                // it, other text replaces it; these writes run even if the detail update matched
                // no row.
                String billContent = null;
                if (values.containsKey("bill_content")) {
                    billContent = values.getAsString("bill_content");
                    values.remove("bill_content");
                }
                count = db.update("notes_bill_detail", values, "_id = "
                        + id, null);
                if (!TextUtils.isEmpty(billContent)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_id", id);
                    contentValues.put("bill_content", billContent);
                    db.replace("notes_bill_content", null, contentValues);
                } else if (billContent != null) {
                    db.delete("notes_bill_content", "_id = " + id, null);
                }
            }
            break;
            case 3: // notes_bill_card
                // Card rows are updated straight from values and selection, with no name-to-id
                // mapping.
                count = db.update("notes_bill_card", values, selection, selectionArgs);
                break;
            default:
                // Codes 4 to 8 cannot be updated.
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        LocalBroadcastManager.getInstance(
                getContext()).sendBroadcast(
            new Intent("com.android.notes.databasechange"));
        if (!"com.evmerel.cloud".equals(getCallingPackageSafe())) {
            Intent intent = new Intent("vivo.notes.bills.datachange");
            intent.setPackage("com.evmerel.cloud");
            getContext().sendBroadcast(intent);
        }
        if (!isEasyShare) {
            notifyBillChange(getCallingPackageSafe());
        }
        return count;
    }

    /**
     * Rounds the magnitude half-up to two places, so -3.456 becomes 3.46. new BigDecimal(double)
     * keeps the exact binary value, so 2.675, stored just below 2.675, becomes 2.67.
     */
    private double roundToCents(double origin) {
        BigDecimal b = new BigDecimal(Math.abs(origin));
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Looks for the first occurrence of the name anywhere in the raw encoded query. The result is
     * true unless the text right after it is exactly "=0" or "=false" (any case) ending at '&' or
     * the end; a bare "need_query_deleted" or "=1" gives true, while "=FALSE" gives false. No
     * query, or no occurrence, gives the default.
     */
    private boolean getQueryBoolean(Uri queryUri, String queryParam, boolean defaultValue) {
        String encodedQuery = queryUri.getEncodedQuery();
        if (encodedQuery != null) {
            int paramIndex = encodedQuery.indexOf(queryParam);
            if (paramIndex == -1) {
                return defaultValue;
            }
            int valuePos = paramIndex + queryParam.length();
            return ((!queryParamMatches(encodedQuery, valuePos, "=0", false)
                    && !queryParamMatches(
                    encodedQuery, valuePos, "=false", true)) ? true : false);
        }
        return defaultValue;
    }

    /**
     * Matches only a whole value: "=0" fits "x=0&y=1" but not "x=01", because the next character
     * must be '&' or the end of the string.
     */
    private boolean queryParamMatches(String encodedSelection, int startPos, String match,
                                      boolean ignoreCase) {
        int matchLength = match.length();
        if (encodedSelection.regionMatches(ignoreCase, startPos, match, 0, matchLength)) {
            int endPos = startPos + matchLength;
            if (encodedSelection.length() == endPos || encodedSelection.charAt(endPos) == '&') {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts detail rows with deleted = 0; a query error or an empty cursor yields 0, which
     * callers read as "no bills".
     */
    private long countActiveBills(SQLiteDatabase readableDatabase) {
        Cursor cursor;
        cursor = null;
        long activeBills = 0;
        try {
            cursor = readableDatabase.rawQuery("select count(_id) from notes_bill_detail where deleted=0", null);
            if (cursor != null && cursor.moveToFirst()) {
                activeBills = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return activeBills;
    }

    /**
     * Any exception from getCallingPackage is logged and an empty string returned; the result may
     * still be null outside a binder call, which the callers tolerate because they call equals on
     * the literal.
     */
    private String getCallingPackageSafe() {
        String result = "";
        try {
            result = getCallingPackage();
        } catch (Exception e) {
            Logger.e("BillProvider", "getCallingPackageNoException error:", e);
        }
        return result;
    }

    /**
     * Returns null when deleted rows should stay visible, and the "deleted = 0" clause otherwise.
     */
    private String deletedFilter(boolean excludeDeleted) {
        if (!excludeDeleted) {
            return null;
        }
        return "deleted = 0";
    }
}

/*
 * Runs one bill-related content-provider operation off the main thread and hands the outcome to a
 * BillQueryListener. Callers pick an integer mode through a constructor, may set a bill id, bill
 * type or selection arguments, then call startQuery. The inner AsyncTask gets the URI, projection
 * and sort order from that mode and queries com.provider.notesbill. Its onPostExecute then sends a
 * cursor, a property map or an error code to the listener. Mode 11 instead checks a recognized
 * bill held in autoBillJson, then either merges it into a matching bill or inserts it. The static
 * parse helpers turn a positioned cursor row into value objects and depend on the column orders
 * declared here.
 */
package com.android.notes.notesbill;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.notes.NotesApplication;
import com.android.notes.db.BillDbHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VoiceUtils;
import com.android.notes.vcd.VivoDataReporter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode value selects every query detail: 0 and 8 read the card summary, 1, 2 and 5 read bill
 * details, 6 reads properties, 9 and 10 read statistics, 12 reads per-type details, 13 looks up
 * one bill by time and amount, and 11 inserts an auto bill.
 */
public class BillQueryTask {

    private static final String TAG = "NotesBillQueryTask";
    /**
     * parseBillSummary reads this order by index: 0 _id, 1 event_name, 2 timestamp, 3
     * income_or_expenses, 4 currency_data, and so on up to 9 bill_content. Reordering this array
     * changes what every summary field receives.
     */
    public static final String[] cardColumns = new String[] {
        "_id", "event_name", "timestamp",
        "income_or_expenses", "currency_data", "currency_type",
        "day_expenses", "month_expenses",
        "month_income", "bill_content" };
    /**
     * parseBillDetail reads these by position and skips index 3, is_encrypt; getProjection returns
     * this array for modes 1, 2, 5, 11, 12 and 13.
     */
    public static final String [] detailColumns = new String[] {
        "_id", "event_name",
        "timestamp", "is_encrypt",
        "income_or_expenses", "currency_data",
        "currency_type", "bill_content",
        "create_time", "package",
        "scene_id"
    };

    /**
     * Read by parseMonthlyTotal as year, month, amount; used with statistAllUri in mode 9 and
     * sorted by year then month.
     */
    private static final String [] monthlyColumns = new String[] {
        "year",
        "month",
        "amount",
    };

    /**
     * Read by parseTypeStatistic in this order; used with statistDetailUri in mode 10.
     */
    private static final String[] typeStatColumns = new String[] {
        "year",
        "month",
        "type_count",
        "event_name",
        "amount"
    };
    /**
     * Key in column 0 and value in column 1, the layout readProps expects.
     */
    private static final String[] propColumns = new String[] {
        "property_key",
        "property_value",
    };
    /**
     * Each URI names a path under the same provider authority; detailUri also takes an appended
     * row id for single-bill updates, deletes and mode-2 queries.
     */
    public static final Uri cardUri = Uri.parse("content://com.provider.notesbill/notes_bill_card");
    public static final Uri detailUri = Uri.parse("content://com.provider.notesbill/notes_bill_detail");
    public static final Uri propUri = Uri.parse("content://com.provider.notesbill/notes_bill_prop");

    private static final Uri statistAllUri = Uri.parse("content://com.provider.notesbill/notes_bill_statist_all");
    private static final Uri statistDetailUri = Uri.parse("content://com.provider.notesbill/notes_bill_statist_detail");
    public static final Uri statistDetailTypeUri = Uri.parse("content://com.provider.notesbill/notes_bill_statist_detail_type");
    /**
     * deleteAllBills sends a delete with no selection to this URI.
     */
    public static final Uri deleteAllUri = Uri.parse("content://com.provider.notesbill/notes_bill_delete_all");

    /**
     * Left null when a constructor returns early, which makes startQuery and cancel do nothing.
     */
    private QueryTask queryTask;
    private Context context;
    private BillQueryListener callback;
    /**
     * -1 until a constructor sets it. doInBackground may switch it to 4 after a mode-0 query on an
     * encrypted or hidden ledger, and onPostExecute reads the changed value.
     */
    private int mode = -1;
    /**
     * Only used in mode 2, where it is appended to detailUri as the row to fetch; -1 means unset.
     */
    private long billId = -1;
    /**
     * A non-zero value stops the query before it runs. -1 comes from an unknown projection mode,
     * -2 from an unknown URI or sort mode, and 101 when the bill entry should be shown instead.
     * onPostExecute passes it to onCodeChanged when no cursor came back.
     */
    private int errorCode = 0;
    /**
     * Never changed in this class, so each result cursor is closed right after the listener
     * callback returns; listeners must copy what they need rather than keep the cursor.
     */
    private boolean closeCursor = true;
    /**
     * Sent as the bill_type query parameter in mode 9 only.
     */
    private int billType = 0;
    /**
     * eventName and createTime are filled from the first summary row when mode 0 is switched to 4,
     * then passed to onFlagAndName.
     */
    private String eventName;
    private long createTime;
    /**
     * Passed unchanged to the provider query; the query itself has no selection string, so the
     * provider path decides how these are used.
     */
    private String[] selectionArgs = null;
    /**
     * Recognized bill fields for mode 11, read by key (title_num, io_ty, my, the time fields, ty);
     * set to null after an insert attempt completes or fails.
     */
    private JSONObject autoBillJson;
    /**
     * Exact timestamp and amount that mode 13 matches against detail rows.
     */
    private long queryTimestamp;
    private double queryAmount;


    /**
     * Mode-13 constructor: createTime and billMount become the exact timestamp and currency_data a
     * detail row must have. On an overseas ROM it returns before creating the task, so startQuery
     * later does nothing. A null context falls back to the application instance's context.
     */
    public BillQueryTask(Context paramContext, BillQueryListener paramBillQueryListener, long createTime, double billMount,  int mode) {
        if (StaticUtils.isOverseasRom()) {
            return;
        }
        Context context = paramContext;
        if (paramContext == null) {
            context = NotesApplication.getInstance().getApplicationContext();
        }
        // Only the application context is stored, so the context passed in is not retained by this
        // object.
        this.context = context.getApplicationContext();
        this.callback = paramBillQueryListener;
        this.mode = mode;
        this.queryTimestamp = createTime;
        this.queryAmount = billMount;
        this.queryTask = new QueryTask();
    }

    /**
     * General constructor for modes that need neither auto-bill data nor exact match values;
     * overseas and null-context handling are the same as in the other constructors.
     */
    public BillQueryTask(Context paramContext, BillQueryListener paramBillQueryListener, int mode) {
        if (StaticUtils.isOverseasRom()) {
            return;
        }
        Context context = paramContext;
        if (paramContext == null) {
            context = NotesApplication.getInstance().getApplicationContext();
        }
        this.context = context.getApplicationContext();
        this.callback = paramBillQueryListener;
        this.mode = mode;
        this.queryTask = new QueryTask();
    }

    /**
     * Auto-bill constructor for mode 11. Unlike the other two, it checks that a fallback exists:
     * when both the context and the application instance are null, it logs and returns with
     * queryTask still null.
     */
    public BillQueryTask(Context paramContext, BillQueryListener paramBillQueryListener, JSONObject autoBillJson, int paramInt) {
        if (StaticUtils.isOverseasRom()) {
            return;
        }

        if ((paramContext == null) && (NotesApplication.getInstance() == null)) {
            NoteLog.error("NotesBillQueryTask", "NotesBillQueryTask(): "
                    + "Context == null && NotesApplication == null");
            return;
        }

        Context context = paramContext;
        if (paramContext == null) {
            context = NotesApplication.getInstance().getApplicationContext();
        }
        this.context = context.getApplicationContext();
        this.callback = paramBillQueryListener;
        this.mode = paramInt;
        this.autoBillJson = autoBillJson;
        this.queryTask = new QueryTask();
    }

    /**
     * Maps the mode to the column array for the provider query. An unknown mode sets errorCode to
     * -1 and returns null, which makes doInBackground stop before querying. Mode 4 is not listed
     * because it is only assigned after this call.
     */
    public String[] getProjection() {
        switch (this.mode) {
        default:
            errorCode = -1;
            NoteLog.error(TAG, "unknow mode:" + mode + " pls check if you have init task correct!!!");
            return null;

        case 0:
        case 8:
            return cardColumns;

        case 1:
        case 2:
        case 5:
        case 11:
        case 12:
        case 13:
            return detailColumns;

        case 9:
            return monthlyColumns;

        case 10:
            return typeStatColumns;

        case 6:
           return propColumns;
        }
    }

    /**
     * Maps the mode to a provider URI. Modes 11 and 13 build their own queries earlier in
     * doInBackground and never reach here. An unknown mode sets errorCode to -2.
     */
    public Uri getUri() {
        switch (this.mode) {
        default:
            errorCode = -2;
            NoteLog.error(TAG, "unknow mode:" + mode + " pls check if you have init task correct!!!");
            return null;

        case 0:
        case 8:
            return cardUri;

        case 1:
        case 2:
        case 5:
            return detailUri;

        case 6:
            return propUri;

        case 9:
            return statistAllUri;

        case 10:
            return statistDetailUri;

        case 12:
            return statistDetailTypeUri;
        }
    }

    /**
     * Returns the ORDER BY clause. Statistics modes order by year then month, detail modes by
     * timestamp, and card and property modes use the provider default (null). doInBackground
     * always asks for descending order, so newest rows come first.
     */
    public String getSortOrder(boolean sortASC) {
        switch (mode) {
        default:
            errorCode = -2;
            NoteLog.error(TAG, "unknow mode:" + mode + " pls check if you have init task correct!!!");
            return null;

        case 0:
        case 8:
        case 6:
            return null;

        case 9:
        case 10:
            return sortASC ? "year ASC,month ASC" : "year DESC,month DESC";

        case 1:
        case 2:
        case 5:
        case 12:
            return sortASC ? "timestamp ASC" : "timestamp DESC";
        }
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    /**
     * Executes the AsyncTask; an AsyncTask instance cannot be executed twice, so each query needs
     * a new BillQueryTask. Does nothing when a constructor left queryTask null.
     */
    public void startQuery() {
        NoteLog.debug(TAG, "startQuery");
        QueryTask task = this.queryTask;
        if (task != null) {
            task.execute(new Void[0]);
        }
    }

    /** Drops the query: its result no longer reaches the listener. */
    public void cancel() {
        // Cancellation sends the result to onCancelled, which only closes the cursor; passing true
        // lets the background thread be interrupted.
        if (queryTask != null) {
            queryTask.cancel(true);
        }
    }

    /**
     * doInBackground returns a cursor or null and records further outcome in errorCode, mode,
     * eventName and createTime. onPostExecute reads those fields on the main thread after it
     * returns.
     */
    class QueryTask extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected Cursor doInBackground(Void... paramVarArgs) {
            NoteLog.debug(TAG, "doInBackground mMode=" + mode);

            // When the bill entry should be shown, no query runs and errorCode 101 reaches the
            // listener through onCodeChanged. The exceptions are mode 6, which still gets the
            // default property map, and mode 13, which gets code 0.
            if (BillExposeHelper.getInstance().shouldShowBillEntry()){
                NoteLog.debug(TAG, "ignoreSearchBillRequest");
                errorCode = 101;
                return null;
            }
            Cursor cursor = null;
            // Mode 13 matches rows whose timestamp and currency_data equal the stored values
            // exactly and returns all columns (null projection). A failure is printed and yields a
            // null cursor, which onPostExecute reports as code 0.
            if (mode == 13) {
                try {
                    long createTime = queryTimestamp;
                    double billMount = queryAmount;
                    // Example: timestamp 5000 and amount 12.5 give "timestamp=5000 AND
                    // currency_data=12.5". Both values come from numeric conversions, so they
                    // contain no quotes.
                    String selection = "timestamp" + "="+createTime+ " AND " + "currency_data" + "="+billMount;
                    cursor = context.getContentResolver().query(detailUri, null, selection, null, null);
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
                return cursor;
            } else if (mode == 11) {
                StringBuilder selection = new StringBuilder();
                // Default match time when neither time field overrides it below.
                String timeStamp = Long.toString(System.currentTimeMillis());
                String caseStr = null;
                try {
                    // A null autoBillJson makes has() throw here; the catch below leaves caseStr
                    // null and the method returns null. Only bills with a title_num continue, and
                    // only in "人民币" currency and "元" unit when those keys are present.
                    if (!autoBillJson.has("title_num")) {
                        NoteLog.debug(TAG, "auto bill has no SCENE_ID, return");
                        return null;
                    }
                    if (autoBillJson.has("my_ty") &&
                            !"人民币".equals(autoBillJson.getString("my_ty"))) {
                        NoteLog.debug(TAG, "auto bill money type ="
                                + autoBillJson.getString("my_ty") + ", return");
                        return null;
                    }
                    if (autoBillJson.has("my_unit") &&
                            !"元".equals(autoBillJson.getString("my_unit"))) {
                        NoteLog.debug(TAG, "auto bill money unit ="
                                + autoBillJson.getString("my_unit") + ", return");
                        return null;
                    }

                    // The string form takes priority over time_stamp_mills. It must parse with the
                    // pattern "yyyy-MM-dd HH:mm" in the device's default time zone; otherwise the
                    // error is reported and the bill dropped.
                    if (autoBillJson.has("time_stamp_mills_string")) {
                        timeStamp = autoBillJson.getString("time_stamp_mills_string");
                        if(TextUtils.isEmpty(timeStamp)) {
                            VcdAssistantUtils.reportError(501, "timeString="+timeStamp);
                            reportFailure(autoBillJson.getString("title_num"), "timeString is empty, AutoBill is wrong!");
                            return null;
                        }
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            timeStamp = Long.toString(sdf.parse(timeStamp).getTime());
                        } catch (Exception e) {
                            NoteLog.error(TAG, "get AIEngine result BILL_TIME_STAMP_STRING FAILED!"+ e.getMessage());
                            String reportMsg = "timeString="+timeStamp+", StackTrace:" + VcdAssistantUtils.getStackTraceString(e);
                            VcdAssistantUtils.reportError(501, reportMsg);
                            reportFailure(autoBillJson.getString("title_num"), reportMsg);
                            return null;

                        }
                    } else if (autoBillJson.has("time_stamp_mills")) {
                        long time = 0;
                        try {
                            time = autoBillJson.getLong("time_stamp_mills");
                        } catch (JSONException e) {
                            NoteLog.errorWithTrace(TAG, "get BILL_TIME_STAMP failed", e);
                        }

                        if (time > 0) {
                            timeStamp = String.valueOf(time);
                        }
                    } else {
                        reportFailure(autoBillJson.getString("title_num"), "AutoBill has not time message, AutoBill is wrong!");
                        return null;
                    }

                    // quotes in the amount are doubled so it stays inside the SQL string literal
                    selection.append("currency_data" + " = CAST('"
                            + String.valueOf(BillUtils.removeCurrencySeparators(autoBillJson.getString("my"))).replace("'", "''") +
                            "' AS real)")
                            .append(" AND ")
                            .append("income_or_expenses")
                            .append(" = ")
                            .append("支出".equals(autoBillJson.getString("io_ty")) ? 0 : 1)
                            .append(" AND abs(")
                            .append("create_time")
                            .append("-")
                            .append(timeStamp)
                            .append(") < ")
                            .append(Long.toString(120000L));
                    // The selection built above matches rows with the same amount and the same
                    // income/expense flag (0 for "支出", otherwise 1). The row's create_time must
                    // also fall within 120000 ms, two minutes, either side of the match time. For
                    // amount 12.5 and time T it reads: currency_data = CAST('12.5' AS real) AND
                    // income_or_expenses = 0 AND abs(create_time-T) < 120000.
                    caseStr = autoBillJson.getString("title_num");
                    // A title_num shorter than two characters cannot supply the two-digit prefix
                    // used below, so the bill is dropped.
                    if(caseStr.length() < 2) {
                        return null;
                    }
                    // Excludes rows whose scene_id starts with the same two digits, so only a bill
                    // from a different source counts as a duplicate; title_num values starting
                    // with "100" skip this filter. scene_id is stored as a number, so
                    // printf('%05d') restores leading zeros: 1001 becomes "01001". SQLite's substr
                    // from position 0 with length 3 then yields "01", compared numerically with
                    // "01" taken from title_num.
                    if (!caseStr.startsWith("100")) {
                        selection.append(" AND cast(substr(printf('%05d', ")
                                .append("scene_id")
                                .append("), 0, 3) as real) !=")
                                .append(caseStr.substring(0, 2));
                    }
                    NoteLog.debug(TAG, "selection=" + selection.toString());
                } catch (Exception e) {
                    NoteLog.errorWithTrace(TAG, "<BillQueryTask$doInBackground> verify bill data FAILED!", e);
                }

                // caseStr is assigned only after the selection is complete, so null here means
                // validation failed or threw.
                if (caseStr == null) {
                    return null;
                }

                // Any matching row makes the recognized bill a duplicate, and it is not inserted.
                // checkDuplicate only decides whether an is_merged bit is recorded on a row; its
                // true result just ends the loop after the first row it marks. If this query
                // throws, the error is logged and the insert below still happens.
                Cursor duplicateCursor = null;
                try {
                    duplicateCursor = context.getContentResolver().query(detailUri, new String[] {
                            "_id", "is_merged"
                    }, selection.toString(), null, null);
                    if (duplicateCursor != null && duplicateCursor.getCount() > 0) {
                        NoteLog.debug(TAG, "bill duplicated, abandon. count=" + duplicateCursor.getCount());
                        while (duplicateCursor.moveToNext()) {
                            int duplicateBillIsMerged = duplicateCursor.getInt(duplicateCursor.getColumnIndex("is_merged"));
                            String duplicateBillId = String.valueOf(duplicateCursor.getInt(duplicateCursor.getColumnIndex("_id")));
                            if (checkDuplicate(caseStr, duplicateBillId, duplicateBillIsMerged)) {
                                return null;
                            }
                        }
                        return null;
                    }
                } catch (Exception e) {
                    NoteLog.errorWithTrace(TAG, "<BillQueryTask$doInBackground> query duplicate bill FAILED!", e);
                } finally {
                    if (duplicateCursor != null) {
                        duplicateCursor.close();
                    }
                }

                // title_num values starting with "300" are wallet bills with their own category
                // mapping and is_merged bit 8.
                if (caseStr.startsWith("300")) {
                    insertWalletBill();
                } else {
                    insertAutoBill();
                }
                return null;
            }
            // All ledger properties are read first. Mode 6 returns them directly; other modes use
            // is_encrypt and is_bill_hidden to decide whether the card may show amounts.
            Cursor propsCursor = context
                    .getContentResolver()
                    .query(propUri.buildUpon()
                            .appendQueryParameter("bill_prop", "all_props")
                            .build(), propColumns, null, null,
                            null);

            // The properties cursor is returned open; onPostExecute reads it through readProps and
            // closes it.
            if (mode == 6) {
                return propsCursor;
            }

            int tempMode;
            try {
                // readProps rewinds the cursor with moveToFirst on each call, so the three calls
                // read the same map. is_open is only logged.
                String isOpen = readProps(propsCursor).get("is_open");
                NoteLog.debug(TAG, "isOpen is " + isOpen);
                String isEncryptStr = readProps(propsCursor).get("is_encrypt");
                String isBillHiddenStr = readProps(propsCursor).get("is_bill_hidden");
                NoteLog.debug(TAG, "isEncrypt is " + isEncryptStr);
                // Only card mode 0 is affected: with encryption or hidden bills, tempMode 4 makes
                // the listener receive just the event name and time instead of the cursor.
                if (("true".equals(isEncryptStr) || "true".equals(isBillHiddenStr)) && mode == 0) {
                    tempMode = 4;
                    NoteLog.debug(TAG, "is encrypt, no need show currency data");
                } else {
                    tempMode = -1;
                }
            } finally {
                if (propsCursor != null) {
                    propsCursor.close();
                }
            }

            // All three lookups run before errorCode is checked, and getSortOrder runs last, so -2
            // is the code reported for an unknown mode.
            Uri uri = getUri();
            String[] projection = getProjection();
            String sortOrder = getSortOrder(false);
            if (errorCode != 0) {
                return null;
            }
            if (uri != null) {
                // Mode 2 fetches one bill by appending billId to the detail URI, e.g.
                // .../notes_bill_detail/42.
                if (mode == 2) {
                    uri = uri.buildUpon().appendPath(String.valueOf(billId)).build();
                }
                if (mode == 9) {
                    uri = uri.buildUpon().appendQueryParameter("bill_type", String.valueOf(billType))
                            .build();
                }
                NoteLog.debug(TAG, "uri is " + uri + " projection is " + Arrays.toString(projection)
                        + "  selectionArgs == " + Arrays.toString(selectionArgs));
                // The query passes selectionArgs with no selection string, leaving their use to
                // the provider path.
                cursor = context.getContentResolver().query(uri, projection, null, selectionArgs,
                        sortOrder);
                // With rows, the first summary row supplies eventName and createTime. The mode
                // then becomes 4 even when the cursor is empty, so onPostExecute calls
                // onFlagAndName and closes this cursor.
                if (tempMode != -1) {
                    if (mode == 0 && cursor != null
                            && cursor.getCount() > 0) {
                        BillDetail summary = BillQueryTask.parseBillSummary(cursor);
                        eventName = summary.eventName;
                        createTime = summary.updateTime;
                    }
                    mode = tempMode;
                }
                return cursor;
            }
            return null;
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            if (cursor != null && closeCursor) {
                cursor.close();
            }
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            try {
                super.onPostExecute(cursor);
                if (mode == 6) {
                    callback.onMapLoaded(readProps(cursor));
                    return;
                }
                if (mode == 13) {
                    if (cursor == null || cursor.getCount() == 0) {
                        callback.onCodeChanged(0);
                    } else {
                        callback.onCursorLoaded(cursor);
                    }
                    return;
                }

                // An error code is reported only when there is no cursor; mode 11 returns null
                // with errorCode 0, so it falls through to onCursorLoaded(null).
                if (cursor == null && errorCode != 0) {
                    callback.onCodeChanged(errorCode);
                    return;
                }
                if (mode == 4) {
                    callback.onFlagAndName(false, eventName, createTime);
                } else {
                    callback.onCursorLoaded(cursor);
                }
            } finally {
                if (cursor != null && closeCursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Read on the background thread, so it takes effect only when set before startQuery.
     */
    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    // is_merged is a bit mask of the sources already merged into the existing bill
    private boolean checkDuplicate(String titleNum, String id, int isMerged) {
        if (titleNum.startsWith("300")) {
            if ((isMerged & 8) == 0) {
                markDuplicate(id, isMerged | 8, titleNum);
                return true;
            }
        } else {
            switch (titleNum) {
            case "01001":
            case "03002":
            case "03003":
                if ((isMerged & 1) == 0) {
                    markDuplicate(id, isMerged | 1, titleNum);
                    return true;
                }
                break;
            case "73001":
                if ((isMerged & 2) == 0) {
                    markDuplicate(id, isMerged | 2, titleNum);
                    return true;
                }
                break;
            case "100001":
                if ((isMerged & 4) == 0) {
                    markDuplicate(id, isMerged | 4, titleNum);
                    return true;
                }
                break;
            case "100002":
                if (isMerged > 0) {
                    NoteLog.debug(TAG, "bill duplicated, case=" + titleNum + ", duplicateBillIsMerged="
                            + isMerged);
                    return true;
                }
                break;
            default:
                break;
            }
        }
        return false;
    }

    /**
     * Writes the new mask to the single row at detailUri plus id; the update count is only logged,
     * so a zero-row update goes unnoticed by the caller.
     */
    private void markDuplicate(String id, int isMerged, String titleNum) {
        ContentValues values = new ContentValues();
        values.put("is_merged", isMerged);
        Uri updateUri = detailUri.buildUpon().appendPath(id).build();
        int updateResult = context.getContentResolver().update(updateUri, values, null,
                null);
        NoteLog.debug(TAG, "bill duplicated, update result=" + updateResult + ", updateUri="
                + updateUri + ", case=" + titleNum + ", isMerged="+ isMerged);
    }

    /**
     * Builds a key-to-value map from columns 0 and 1 of every row. It starts from "false" defaults
     * for is_encrypt and is_open, so a null or empty cursor still yields both keys. Later rows
     * with the same key overwrite earlier ones. Leaves the cursor past the last row without
     * closing it.
     */
    private HashMap<String, String> readProps(Cursor cursor) {
        HashMap<String, String> callbackMap = new HashMap<String, String>();
        callbackMap.put("is_encrypt", "false");
        callbackMap.put("is_open", "false");
        if (cursor == null || cursor.getCount() == 0) {
            NoteLog.error(TAG, "NO PROP IN DATABASE");
        } else {
            cursor.moveToFirst();
            while (cursor.getCount() > 0 && !cursor.isAfterLast()) {
                String key = cursor.getString(0);
                String value = cursor.getString(1);
                callbackMap.put(key, value);
                cursor.moveToNext();
            }
        }
        return callbackMap;
    }

    /**
     * Moves to the first row itself and reads it by cardColumns positions. Callers check
     * getCount() > 0 first, as doInBackground does, since there must be a row to read.
     */
    public static BillDetail parseBillSummary(Cursor paramCursor) {
        BillDetail summary = new BillDetail();
        paramCursor.moveToFirst();
        summary.rowId = paramCursor.getLong(0);
        summary.eventName = paramCursor.getString(1);
        summary.amount = paramCursor.getDouble(4);
        summary.updateTime = paramCursor.getLong(2);
        summary.incomeOrExpenses = paramCursor.getInt(3);
        summary.currencyType = paramCursor.getString(5);
        summary.dayExpenses = paramCursor.getDouble(6);
        summary.monthExpenses = paramCursor.getDouble(7);
        summary.monthIncome = paramCursor.getDouble(8);
        summary.billContent = paramCursor.getString(9);
        return summary;
    }

    /**
     * Reads the cursor's current row without moving it, so callers position it first. Positions
     * follow detailColumns, skipping is_encrypt at index 3.
     */
    public static BillEvent parseBillDetail(Cursor paramCursor) {
        BillEvent event = new BillEvent();
        event.mId = paramCursor.getInt(0);
        event.eventName = paramCursor.getString(1);
        event.updateTime = paramCursor.getLong(2);
        event.incomeOrExpenses = paramCursor.getInt(4);
        event.currencyData = paramCursor.getDouble(5);
        event.currencyType = paramCursor.getString(6);
        event.billContent = paramCursor.getString(7);
        event.createTime = paramCursor.getLong(8);
        event.pName = paramCursor.getString(9);
        event.sceneId = paramCursor.getInt(10);
        return event;
    }

    /**
     * Reads the current row in monthlyColumns order, with year and month read as strings.
     */
    public static YearMonthAmount parseMonthlyTotal(Cursor paramCursor) {
        YearMonthAmount support = new YearMonthAmount();

        support.year = paramCursor.getString(0);
        support.month = paramCursor.getString(1);
        support.amount = paramCursor.getDouble(2);
        return support;
    }

    /**
     * Reads the current row in typeStatColumns order, taking type_count as the count and
     * event_name as the name.
     */
    public static MonthlyBillStat parseTypeStatistic(Cursor paramCursor) {
        MonthlyBillStat stat = new MonthlyBillStat();
        stat.year = paramCursor.getString(0);
        stat.month = paramCursor.getString(1);
        stat.count = paramCursor.getInt(2);
        stat.name = paramCursor.getString(3);
        stat.amount = paramCursor.getDouble(4);
        return stat;
    }

    /**
     * Deletes one bill by appending its id to detailUri and returns the provider's deleted-row
     * count, or -1 if the delete threw. The delete sound plays after any delete that does not
     * throw, even one that removed no rows.
     */
    public static int deleteBill(Context context, long id){
        int deleteResult = -1;
        try {
            Uri uri = BillQueryTask.detailUri.buildUpon()
                    .appendPath(String.valueOf(id)).build();
            deleteResult = context.getContentResolver().delete(uri, null, null);
            VoiceUtils.playDeleteSound();
        } catch (Exception e) {
            NoteLog.error(TAG, "updateBill E:" + e.getMessage());
        }
        return deleteResult;
    }

    /**
     * Inserts a recognized non-wallet bill. It needs io_ty equal to the expense or income literal,
     * an amount in "my", a listed title_num and a time; any missing piece returns without
     * inserting. The title_num family sets package and the is_merged bit that checkDuplicate later
     * tests: 1 for the mms cases, 2 for the 73 cases, 4 for 100001 and 100002.
     */
    private void insertAutoBill() {
        try {
            if (autoBillJson != null) {
                ContentValues values = new ContentValues();
                if (!autoBillJson.has("io_ty")) {
                     NoteLog.debug(TAG, "insertAutoBill has no INCOME_OR_EXPENSES, return");
                     return;
                     }

                 if ("支出".equals(autoBillJson.getString("io_ty"))) {
                     values.put("event_name",BillDbHelper.expenseTypes[0]);
                     values.put("income_or_expenses",0);
                } else if("收入".equals(autoBillJson.getString("io_ty"))){
                    values.put("event_name",BillDbHelper.incomeTypes[0]);
                    values.put("income_or_expenses",1);
                }else {
                    NoteLog.debug(TAG, "insertAutoBill has no INCOME_OR_EXPENSES, return");
                    return;
                }
                if (!autoBillJson.has("my")) {
                    NoteLog.debug(TAG, "insertAutoBill has no CURRENCY_DATA, return");
                    return;
                }
                // A non-numeric amount throws NumberFormatException here, which the catch below
                // reports as error 304 with the full JSON.
                values.put("currency_data", Double.parseDouble(BillUtils.removeCurrencySeparators(autoBillJson.getString("my"))));

                if (autoBillJson.has("title_num")) {
                    // Only the mms and 100-series cases copy the ty text into bill_content through
                    // addTips; the 73 cases do not. A title_num outside these lists stops the
                    // insert. Without title_num the switch is skipped, and the row gets no package
                    // or is_merged value.
                    switch (autoBillJson.getString("title_num")) {
                    case "01001":
                    case "01014":
                    case "01017":
                    case "01031":
                    case "03002":
                    case "03003":
                    case "03004":
                    case "03007":
                    case "03009":
                    case "03010":
                    case "03017":
                        values.put("package", "mms");
                        values.put("is_merged", 1);
                        addTips(values);
                        break;

                    case "73001":
                    case "73002":
                    case "73004":
                    case "73005":
                    case "73006":
                    case "73010":
                        values.put("package", "alipay");
                        values.put("is_merged", 2);
                        break;

                    case "100001":
                        values.put("package", "alipay");
                        values.put("is_merged", 4);
                        addTips(values);
                        break;
                     case "100002":
                         values.put("package", "alipay");
                         values.put("is_merged", 4);
                         addTips(values);
                         break;
                     default:
                        NoteLog.debug(TAG,
                                "insertAutoBill has no identified SCENE_ID, return. SCENE_ID="
                                        + autoBillJson.getString("title_num"));
                        return;
                     }
                }
                autoBillJson.has("time_stamp_mills");
                long longTime;
                // The string time takes priority and uses the same pattern as the duplicate check,
                // so the stored time equals the time the match was made against. Unlike that
                // check, a time_stamp_mills of 0 is stored as is.
                if (autoBillJson.has("time_stamp_mills_string")) {
                    String bill_time_stamp_string = autoBillJson.getString("time_stamp_mills_string");
                    if(TextUtils.isEmpty(bill_time_stamp_string)) {
                        VcdAssistantUtils.reportError(501, "timeString="+bill_time_stamp_string);
                        return;
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        longTime = sdf.parse(bill_time_stamp_string).getTime();
                    } catch (Exception e) {
                        NoteLog.error(TAG, "get AIEngine result BILL_TIME_STAMP_STRING FAILED!"+ e.getMessage());
                        VcdAssistantUtils.reportError(501, "timeString="+bill_time_stamp_string+", StackTrace:" + VcdAssistantUtils.getStackTraceString(e));
                        return;
                    }
                } else if (autoBillJson.has("time_stamp_mills")) {
                    longTime = autoBillJson.getLong("time_stamp_mills");
                } else {
                    return;
                }

                // create_time and timestamp get the same value, so the create_time window of a
                // later duplicate check applies to this row.
                values.put("create_time", longTime);
                values.put("timestamp", longTime);
                if (autoBillJson.has("title_num")) {
                    // org.json's getLong parses the numeric string, so leading zeros are lost:
                    // "01001" is stored as 1001. The duplicate query therefore re-pads scene_id
                    // with printf('%05d').
                    values.put("scene_id", autoBillJson.getLong("title_num"));
                }
                values.put("currency_type", "vnd.android.cursor.dir/cny");

                // Inserts through the notes contract URI rather than detailUri; the reporting that
                // follows runs only after this call returns without throwing.
                context.getContentResolver().insert(VivoNotesContract.BillDetail.CONTENT_URI, values);
                NoteLog.verboseIfEnabled(TAG, "contentValues is " + values);
                // 自动入账埋点上报
                Map<String, String> countParams = new HashMap<String, String>();
                // 笔记参数
                countParams.put("is_notes", "0");
                // 收支类型
                countParams.put("type", "支出".equals(autoBillJson.getString("io_ty")) ? "2" : "1");
                // 自动入账帐单金额
                countParams.put("money", autoBillJson.getString("my"));
                // 自动入账标记
                countParams.put("is_auto", "1");
                // 是否有修改金额
                countParams.put("is_edit_money", "0");
                // 是否修改时间
                countParams.put("is_edit_time", "0");
                // 新增方式
                countParams.put("create_type", "1");
                // 分类
                countParams.put("sub_type", "1");
                // 来源
                countParams.put("e_from", "0");
                // 到账时间
                countParams.put("timestamp", StaticUtils.formatDateTimeForDisplay(longTime, null));
                NoteLog.debug(TAG, "--AutoBillEdit-- : params=" + countParams.toString());
                VivoDataReporter.reportTraceImmediateEvent(
                        context,
                        "018|001|01|040",
                        VivoDataReporter.priorityHigh,
                        countParams,
                        null,
                        false);
            }
        } catch (Exception e) {
            // A failure anywhere above is logged and reported as error 304 with the JSON content.
            // It is also sent to reportFailure for the title_num family.
            NoteLog.debug(TAG, "insertAutoBill FAILED!"+e );
            e.printStackTrace();
            StringBuilder sb = new StringBuilder("error:" + e.getClass().getName() + " msg:"
                    + e.getMessage());
            String stackTrace = VcdAssistantUtils.getStackTraceString(e);
            sb.append(" stackTrace:").append(stackTrace).append(" content:")
                    .append(autoBillJson.toString());
            VcdAssistantUtils.reportError(304, sb.toString());
            String reportStr = sb.toString();
            try {
                reportFailure(autoBillJson.getString("title_num"), reportStr);
            } catch (JSONException e1) {
                NoteLog.error(TAG, "insertAutoBill FAILED! reportFFPM exception: "+e);
            }
        }
        // Reached after a completed insert or a caught failure; the early returns above skip it
        // and leave the JSON in place.
        autoBillJson = null;
    }
    /**
     * Asks the provider to delete everything behind deleteAllUri; failures are logged at debug
     * level and not returned.
     */
    public static void deleteAllBills(Context context) {
         try {
             context.getContentResolver().delete(deleteAllUri, null, null);
         } catch (Exception e) {
              NoteLog.debug(TAG, "e is "+e.getMessage());
         }
    }
    /**
     * Copies a non-empty ty value into bill_content; a JSON error is logged, and the row is
     * inserted without it.
     */
    private void addTips(ContentValues values) {
        try {
            if (autoBillJson.has("ty")) {
                String temp = autoBillJson.getString("ty");
                if (!TextUtils.isEmpty(temp)) {
                    values.put("bill_content", temp);
                }
            }
        } catch (Exception e) {
            NoteLog.error(TAG, "<addTips> FAILED!"+e.getMessage() );
        }
    }

    /**
     * Sends an FFPM event for the 01, 73 and 100 title_num families, each with its own sub-code
     * and index 1, 2 or 3. Other values, including the 03 series and wallet cases, are not
     * reported.
     */
    private void reportFailure(String case_, String reportString) {
        switch (case_) {
            case "01001":
            case "01014":
            case "01017":
            case "01031":
                FfpmReporter.reportEvent("10065_3", 3, 1, "10065_3_1",
                                         1, reportString);
                break;
            case "73001":
            case "73002":
            case "73004":
            case "73005":
            case "73006":
            case "73010":
                FfpmReporter.reportEvent("10065_3", 3, 1, "10065_3_2",
                                         2, reportString);
                break;
            case "100001":
            case "100002":
                FfpmReporter.reportEvent("10065_3", 3, 1, "10065_3_3",
                                         3, reportString);
                break;
            default:
                break;
        }
    }
    /**
     * Inserts a wallet bill whose title_num starts with "300". Unlike insertAutoBill, io_ty is
     * optional: if absent, income_or_expenses is not set. event_name is then overwritten by the
     * category chosen from title_num. Only time_stamp_mills is accepted as the time, and failures
     * are logged without reaching reportFailure.
     */
    private void insertWalletBill() {
        NoteLog.debug(TAG, "<insertWalletBill>");
        try {
            if (autoBillJson != null) {
                ContentValues values = new ContentValues();
                values.put("package", "wallet");
                if (autoBillJson.has("io_ty")) {
                    if ("支出".equals(autoBillJson.getString("io_ty"))) {
                        values.put("income_or_expenses", 0);
                        values.put("event_name", BillDbHelper.expenseTypes[0]);
                    } else if ("收入".equals(autoBillJson.getString("io_ty"))) {
                        values.put("income_or_expenses", 1);
                        values.put("event_name", BillDbHelper.incomeTypes[0]);
                    } else {
                        NoteLog.debug(TAG, "insertAutoBill has no INCOME_OR_EXPENSES, return");
                        return;
                    }
                }

                if (!autoBillJson.has("my")) {
                    NoteLog.debug(TAG, "insertAutoBill has no CURRENCY_DATA, return");
                    return;
                }
                values.put("currency_data", Double.parseDouble(BillUtils.removeCurrencySeparators(autoBillJson.getString("my"))));

                if (autoBillJson.has("title_num")) {
                    // Maps each wallet title_num to a category, several sharing one; 300011 and
                    // any unlisted code stop the insert.
                    switch (autoBillJson.getString("title_num")) {
                    case "300001":
                        values.put("event_name", "vnd.android.cursor.dir/communication");
                        break;
                    case "300002":
                        values.put("event_name", "vnd.android.cursor.dir/communication");
                        break;
                    case "300003":
                        values.put("event_name", "vnd.android.cursor.dir/consumption");
                        break;
                    case "300004":
                        values.put("event_name", "vnd.android.cursor.dir/other_ve");
                        break;
                    case "300005":
                        values.put("event_name", "vnd.android.cursor.dir/investment");
                        break;
                    case "300006":
                        values.put("event_name", "vnd.android.cursor.dir/financial");
                        break;
                    case "300007":
                        values.put("event_name", "vnd.android.cursor.dir/traffic");
                        break;
                    case "300008":
                        values.put("event_name", "vnd.android.cursor.dir/consumption");
                        break;
                    case "300009":
                        values.put("event_name", "vnd.android.cursor.dir/shop");
                        break;
                    case "300010":
                        values.put("event_name", "vnd.android.cursor.dir/consumption");
                        break;
                    case "300012":
                        values.put("event_name", "vnd.android.cursor.dir/evelope_ve");
                        break;
                    case "300013":
                        values.put("event_name", "vnd.android.cursor.dir/consumption");
                        break;
                    case "300014":
                        values.put("event_name", "vnd.android.cursor.dir/evelope");
                        break;
                    case "300015":
                        values.put("event_name", "vnd.android.cursor.dir/investment");
                        break;
                    case "300016":
                        values.put("event_name", "vnd.android.cursor.dir/consumption");
                        break;
                    case "300017":
                        values.put("event_name", "vnd.android.cursor.dir/other");
                        break;
                    case "300018":
                        values.put("event_name", "vnd.android.cursor.dir/other_ve");
                        break;
                    default:
                        NoteLog.debug(TAG,
                            "insertAutoBill has no identified SCENE_ID, return. SCENE_ID="
                                    + autoBillJson.getString("title_num"));
                        return;
                    }
                }

                NoteLog.debug(TAG, "SCENE_ID: " + autoBillJson.getString("title_num"));
                // Bit 8 marks the wallet source, the bit checkDuplicate tests for "300" title_num
                // values.
                values.put("is_merged", 8);
                addTips(values);

                // Without time_stamp_mills nothing is inserted.
                long time = 0;
                if (autoBillJson.has("time_stamp_mills")) {
                    time = autoBillJson.getLong("time_stamp_mills");
                    values.put("create_time", time);
                    values.put("timestamp", time);
                } else {
                    return;
                }
                if (autoBillJson.has("title_num")) {
                    values.put("scene_id", autoBillJson.getLong("title_num"));
                }
                values.put("currency_type", "vnd.android.cursor.dir/cny");

                // Same insert target and event reporting as insertAutoBill.
                context.getContentResolver().insert(VivoNotesContract.BillDetail.CONTENT_URI, values);
                NoteLog.verboseIfEnabled(TAG, "contentValues is " + values);
                // 自动入账埋点上报
                Map<String, String> countParams = new HashMap<String, String>();
                // 笔记参数
                countParams.put("is_notes", "0");
                // 收支类型
                countParams.put("type", "支出".equals(autoBillJson.getString("io_ty")) ? "2" : "1");
                // 自动入账帐单金额
                countParams.put("money", autoBillJson.getString("my"));
                // 自动入账标记
                countParams.put("is_auto", "1");
                // 是否有修改金额
                countParams.put("is_edit_money", "0");
                // 是否修改时间
                countParams.put("is_edit_time", "0");
                // 新增方式
                countParams.put("create_type", "1");
                // 分类
                countParams.put("sub_type", "1");
                // 来源
                countParams.put("e_from", "0");
                // 到账时间
                countParams.put("timestamp", StaticUtils.formatDateTimeForDisplay(time, null));
                NoteLog.debug(TAG, "--AutoBillEdit-- : params=" + countParams.toString());
                VivoDataReporter.reportTraceImmediateEvent(context,
                    "018|001|01|040",
                    VivoDataReporter.priorityHigh, countParams, null, false);
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "<insertAutoBill> FAILED!", e);
        }
        // As in insertAutoBill, reached only after a completed insert or a caught exception.
        autoBillJson = null;
    }


}

/*
 * Manages the SQLCipher-encrypted bill database: it builds six tables, four views and three
 * triggers on notes_bill_detail, seeds the lookup rows, and answers the counts and totals that
 * other code asks for. Callers share one helper from getInstance. Each time the database is
 * opened, onOpen reinserts the default events, sources and currencies with INSERT OR IGNORE, and
 * the get*Id methods look up or add further lookup rows. Detail rows point at events, currencies
 * and sources by id, and the views join those ids back to names. The triggers recompute the single
 * notes_bill_card row after every insert, update or delete, so getMonthAmounts reads stored totals
 * instead of summing.
 */
package com.android.notes.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.util.Arrays;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDoneException;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public class BillDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "BillDBHelper";
    /**
     * Lazily created shared helper, guarded by the synchronized getInstance, so every caller works
     * on the same SQLiteOpenHelper and the same open database.
     */
    private static BillDbHelper instance;

    /**
     * Default expense event names, inserted with event_type 0 each time the database opens. On a
     * new event table they take _id 1 to 15 in this order, because insertDefaultExpenseEvents
     * inserts them before incomeTypes, so reordering or inserting entries changes the ids that new
     * databases get.
     */
    public static final String[] expenseTypes = {
        "vnd.android.cursor.dir/consumption", "vnd.android.cursor.dir/food", "vnd.android.cursor.dir/shop",
        "vnd.android.cursor.dir/house", "vnd.android.cursor.dir/traffic", "vnd.android.cursor.dir/communication",
        "vnd.android.cursor.dir/entertainment", "vnd.android.cursor.dir/medical",
        "vnd.android.cursor.dir/education", "vnd.android.cursor.dir/evelope", "vnd.android.cursor.dir/travel",
        "vnd.android.cursor.dir/investment", "vnd.android.cursor.dir/lend", "vnd.android.cursor.dir/repayment",
        "vnd.android.cursor.dir/other"
    };

    /**
     * Default income event names, inserted with event_type 1 right after the expense names; on a
     * new table they take _id 16 to 21.
     */
    public static final String[] incomeTypes = {
            "vnd.android.cursor.dir/salary", "vnd.android.cursor.dir/financial",
            "vnd.android.cursor.dir/evelope_ve", "vnd.android.cursor.dir/borrow", "vnd.android.cursor.dir/debt",
            "vnd.android.cursor.dir/other_ve"
    };
    /**
     * Currency types inserted on every open; on a new currency table they get _id 1 and 2 in this
     * order.
     */
    static final String[] currencyTypes = {
        "vnd.android.cursor.dir/cny", "vnd.android.cursor.dir/usd"
    };

    /**
     * Being synchronized keeps two threads from building two helpers.
     * DatabaseKeyUtils.initDatabase runs once, just before the first helper is constructed, and is
     * never repeated on later calls.
     */
    public static synchronized BillDbHelper getInstance(Context context) {
        if (instance == null) {
            DatabaseKeyUtils.initDatabase(context);
            instance = new BillDbHelper(context);
            NoteLog.debug(TAG, "create BillDBHelper");
        }
        return instance;
    }

    /**
     * Schema version 10 for the notesbill.db file. Raising this number makes the next open of an
     * existing file go through onUpgrade, and with the current onUpgrade any target other than 10
     * rebuilds the tables.
     */
    protected BillDbHelper(Context context) {
        super(context, "notesbill.db", null, 10);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NoteLog.debug(TAG, "onCreate");
        createTables(db);
    }

    /**
     * Creates all bill tables, then the views and the triggers.
     * @param db
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL(createTableSql("notes_bill_detail"));
        db.execSQL(createTableSql("notes_bill_card"));
        // Seeds the one card row. Every trigger UPDATE on notes_bill_card has no WHERE clause, so
        // it rewrites whatever rows exist; this row is what receives the totals, and
        // getMonthAmounts reads it back.
        db.execSQL("insert into notes_bill_card values(0,0,0,0,0,0);");
        db.execSQL(createTableSql("notes_bill_event"));
        db.execSQL(createTableSql("notes_bill_source"));
        db.execSQL(createTableSql("notes_bill_currency"));
        db.execSQL(createTableSql("notes_bill_content"));
        //after table modify, need delete view and recreate.
        createViews(db);
        // Triggers come last because their bodies read columns of notes_bill_detail, including
        // update_time, and write to notes_bill_card, so both tables must already exist.
        createTriggers(db);

        PropertyUtils.onBillTablesCreated(db);
    }

    /**
     * ONLY called in onUpgrade to a version which is not compatible with the old one.
     * @param db
     */
    private void dropTables(SQLiteDatabase db) {
        // notes_bill_content is not in this list, so its rows survive a rebuild, and createTables
        // leaves it untouched because of IF NOT EXISTS. Dropping notes_bill_detail also removes
        // the triggers that SQLite attached to it, and createTables recreates them.
        db.execSQL("DROP TABLE IF EXISTS notes_bill_detail");
        db.execSQL("DROP TABLE IF EXISTS notes_bill_card");
        db.execSQL("DROP TABLE IF EXISTS notes_bill_event");
        db.execSQL("DROP TABLE IF EXISTS notes_bill_source");
        db.execSQL("DROP TABLE IF EXISTS notes_bill_currency");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NoteLog.debug(TAG, "onUpgrade===" + oldVersion + "  " + newVersion);
        // A file older than version 10 first gets the update_time column in place. oldVersion is
        // then set to 10, so the check below rebuilds only when newVersion is something other than
        // 10. For example, going from 8 to 10 adds the column and keeps the data; a later target
        // of 11 would drop and rebuild the tables.
        if (oldVersion < 10) {
            upgradeToVersion10(db);
            oldVersion = 10;
        }
        // any other version change rebuilds the tables
        if (oldVersion != newVersion) {
            // Drop-and-create loses every bill row except those in notes_bill_content, which is
            // why the version pair is reported as an error afterwards.
            dropTables(db);
            createTables(db);
            String errmsg = "old =" + Integer.toString(oldVersion) + ", new =" + Integer.toString(newVersion);
            VcdAssistantUtils.reportError(302, errmsg);
            FfpmReporter.reportEvent("10065_2", 2, 1, "10065_2_1", 1, errmsg);
        }
    }

    /**
     * upgrade to Version10
     * add UPDATE_TIME column and set the value.
     * @param db
     */
    protected void upgradeToVersion10(SQLiteDatabase db) {
        NoteLog.debug(TAG, "upgradeToVersion10");

        // Probing for the column first makes this step a no-op on a file that already has
        // update_time, so running it twice does not fail on a duplicate ALTER.
        boolean mIsTableExist = isColumnExist(db, "notes_bill_detail", "update_time");
        if (!mIsTableExist) {
            // Removing the triggers first means the bulk UPDATE below fires no
            // notes_bill_detail_update trigger for each row. The finally block then recreates them
            // in their current form, whose bodies use update_time.
            dropTriggers(db);
            db.execSQL("ALTER TABLE notes_bill_detail ADD COLUMN update_time  INTEGER NOT NULL DEFAULT 0;");

            // If the copy fails, the column stays at its default of 0 for every old row, and the
            // failure is only logged and reported, so the upgrade still completes.
            try {
                db.execSQL("UPDATE notes_bill_detail SET update_time = create_time;");
            } catch (SQLException e) {
                NoteLog.error(TAG, "copy CREATE_TIME to UPDATE_TIME fail." + e);
                VcdAssistantUtils.reportError(310, VcdAssistantUtils.getStackTraceString(e));
                FfpmReporter.reportEvent("10065_2", 2, 1,
                        "10065_2_1", 1, "ERROR_BILL_UPGRADE_10: " + VcdAssistantUtils.getStackTraceString(e));
                e.printStackTrace();
            } finally {
                // Runs whether the copy succeeded or threw, so the card triggers are present again
                // before onUpgrade goes on.
                createTriggers(db);
            }
        }
    }

    public String createTableSql(String tableName) {
        // An empty name is only logged. The method still returns "CREATE TABLE IF NOT EXISTS "
        // plus the name with no column list, and a null name reaches the switch, which throws
        // NullPointerException.
        if (TextUtils.isEmpty(tableName)) {
            NoteLog.error(TAG, "UNKNOW TABLE, PLS CHECK.");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(tableName);
        switch (tableName){
            // Main bill row. timestamp, create_time and update_time are compared elsewhere as
            // milliseconds (the views divide timestamp by 1000, and the count queries bound
            // create_time with System.currentTimeMillis values). income_or_expenses is 0 for
            // expense and 1 for income in every view and trigger, and rows with deleted other than
            // 0 are left out of all sums.
            case "notes_bill_detail":
                sb.append(" (");
                sb.append("_id"); sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
                sb.append("event_id"); sb.append(" INTEGER REFERENCES notes_bill_event(_id),");
                sb.append("timestamp"); sb.append(" INTEGER NOT NULL DEFAULT 0,");
                sb.append("create_time"); sb.append(" INTEGER NOT NULL DEFAULT 0,");
                sb.append("is_encrypt"); sb.append(" INTEGER NOT NULL DEFAULT 0,");
                // The default of -1 matches neither 0 nor 1, so a row inserted without this column
                // appears in neither the expense nor the income totals.
                sb.append("income_or_expenses"); sb.append(" INTEGER DEFAULT -1,");
                sb.append("currency_data"); sb.append(" REAL DEFAULT 0.0,");
                sb.append("currency_id"); sb.append(" INTEGER REFERENCES notes_bill_currency(_id),");
                sb.append("folder_id"); sb.append(" INTEGER REFERENCES notes_folder(_id),");
                sb.append("source_id"); sb.append(" TEXT,");
                sb.append("deleted"); sb.append(" INTEGER DEFAULT 0,");
                sb.append("is_merged"); sb.append(" INTEGER DEFAULT 0,");
                sb.append("dirty"); sb.append(" INTEGER DEFAULT 1,");
                sb.append("scene_id"); sb.append(" INTEGER DEFAULT -1,");
                sb.append("data_source_id"); sb.append(" INTEGER REFERENCES notes_bill_source(_id),");
                sb.append("update_time");  sb.append(" INTEGER NOT NULL DEFAULT 0");
                sb.append(");");
                break;
            case "notes_bill_card":
                sb.append(" (");
                // The card's _id is not a key of its own. The triggers overwrite it with the _id
                // of a detail row, and view_card joins on it.
                sb.append("_id"); sb.append(" INTEGER REFERENCES notes_bill_detail(_id),");
                sb.append("day_expenses"); sb.append(" REAL DEFAULT 0.0,");
                sb.append("month_expenses"); sb.append(" REAL DEFAULT 0.0,");
                sb.append("month_income"); sb.append(" REAL DEFAULT 0.0,");
                sb.append("currency_id"); sb.append(" INTEGER REFERENCES notes_bill_currency(_id),");
                sb.append("card_encrypt"); sb.append(" INTEGER NOT NULL DEFAULT 0");
                sb.append(");");
                break;
            case "notes_bill_event":
                sb.append(" (");
                sb.append("_id"); sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
                sb.append("event_type"); sb.append(" INTEGER NOT NULL DEFAULT 0,");
                // UNIQUE applies across both event types, so one name cannot be stored once as an
                // expense and again as income. The same rule on package and currency_type is what
                // makes the INSERT OR IGNORE seeding in onOpen idempotent.
                sb.append("event_name"); sb.append(" TEXT UNIQUE");
                sb.append(");");
                break;
            case "notes_bill_source":
                sb.append(" (");
                sb.append("_id"); sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
                sb.append("package"); sb.append(" TEXT UNIQUE");
                sb.append(");");
                break;
            case "notes_bill_currency":
                sb.append(" (");
                sb.append("_id"); sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
                sb.append("currency_type"); sb.append(" TEXT UNIQUE");
                sb.append(");");
                break;
            case "notes_bill_content":
                sb.append(" (");
                sb.append("_id"); sb.append(" INTEGE PRIMARY KEY,");
                sb.append("bill_content"); sb.append(" TEXT");
                sb.append(");");
                break;
            // For an unrecognised name the returned SQL ends after the table name, with no column
            // list.
            default:
                NoteLog.debug(TAG, "UNKNOW TABLE,PLS CHECK,table name is " + tableName);
                break;
        }
        return sb.toString();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Seeding runs on every open, not only after onCreate. Because it is one transaction, the
        // 21 events, 3 sources and 2 currencies are committed together or not at all, and the
        // unique columns turn repeated runs into ignored inserts.
        db.beginTransaction();
        try {
            insertDefaultExpenseEvents(db);
            insertDefaultSources(db);
            insertDefaultCurrencies(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insertDefaultExpenseEvents(SQLiteDatabase db) {
        for (String eventName : expenseTypes) {
            insertExpenseEvent(db, eventName);
        }
        for (String eventName : incomeTypes) {
            insertIncomeEvent(db, eventName);
        }
    }

    private long insertIncomeEvent(SQLiteDatabase db, String eventName) {
        final String insertSql = "INSERT OR IGNORE INTO notes_bill_event(event_type ,event_name) VALUES (1,?)";
        // A non-negative row id means a new row was inserted. Otherwise the name is treated as
        // already present and its id is read back with the same event_type, so callers get an id
        // in both cases.
        long rowId = insertRowOrIgnore(db, insertSql, eventName);
        if (rowId >= 0) {
            return rowId;
        } else {
            // If the name already exists under event_type 0, the insert is ignored because of the
            // UNIQUE name, and this lookup under type 1 finds nothing and returns -1.
            return queryEventId(db, 1, eventName);
        }
    }

    private long insertExpenseEvent(SQLiteDatabase db, String eventName) {
        final String insertSql = "INSERT OR IGNORE INTO notes_bill_event(event_type ,event_name) VALUES (0,?)";
        long rowId = insertRowOrIgnore(db, insertSql, eventName);
        if (rowId >= 0) {
            return rowId;
        } else {
            return queryEventId(db, 0, eventName);
        }
    }

    private long queryEventId(SQLiteDatabase db, int eventType, String eventName) {
        // The int event type is concatenated into the SQL, while the name is bound as a parameter.
        // The result is -1 when no row matches both, and that case is logged.
        final String querySql =
                "SELECT _id FROM notes_bill_event WHERE event_type=" + eventType +
                        " AND event_name=?";
        long eventId = queryLongOrMinusOne(db, querySql, eventName);
        if (eventId < 0) {
            NoteLog.error(TAG,
                    "Event.NAME " + eventName +
                            " in " + eventType + " not found in the EVENT table");
        }
        return eventId;
    }

    private void insertDefaultSources(SQLiteDatabase db) {
        // On a newly created source table these three get _id 1, 2 and 3 in this order, because
        // AUTOINCREMENT starts at 1.
        insertSource(db, "alipay");
        insertSource(db, "mms");
        insertSource(db, "manual");// for manual input
    }

    private long insertSource(SQLiteDatabase db, String packageName) {
        final String insertSql = "INSERT OR IGNORE INTO notes_bill_source(package) VALUES (?)";
        // Unlike the event and currency inserts, this returns the raw insert result and does not
        // fall back to a lookup, so an already present package yields a negative value here.
        return insertRowOrIgnore(db, insertSql, packageName);
    }

    private long querySourceId(SQLiteDatabase db, String packageName) {
        final String querySql = "SELECT _id FROM notes_bill_source WHERE package=?";
        long mSourceId = queryLongOrMinusOne(db, querySql, packageName);
        if (mSourceId < 0) {
            NoteLog.error(TAG, "Currency.TYPE " + packageName +
                    " not found in the currency table");
        }
        return mSourceId;
    }

    private long insertCurrency(SQLiteDatabase db, String currencyType) {
        final String insertSql = "INSERT OR IGNORE INTO notes_bill_currency(currency_type) VALUES (?)";
        // Same insert-then-lookup pattern as the event inserts: a negative result is read back
        // through queryCurrencyId, so an existing currency still returns its id.
        long rowId = insertRowOrIgnore(db, insertSql, currencyType);
        if (rowId >= 0) {
            return rowId;
        } else {
            return queryCurrencyId(db, currencyType);
        }
    }

    private long queryCurrencyId(SQLiteDatabase db, String currencyName) {
        final String querySql = "SELECT _id FROM notes_bill_currency WHERE currency_type=?";

        long currencyId = queryLongOrMinusOne(db, querySql, currencyName);

        if (currencyId < 0) {
            NoteLog.error(TAG, "Currency.TYPE " + currencyName +
                    " not found in the currency table");
        }
        return currencyId;
    }

    private void insertDefaultCurrencies(SQLiteDatabase db) {
        for (String currency : currencyTypes) {
            insertCurrency(db, currency);
        }
    }

    public long getEventId(String eventName, int mEventType) {
        // The lookup runs before any insert, so a name already stored never triggers a write. Only
        // a missing name is added, under the given type.
        SQLiteDatabase db = getWritableDatabase(DatabaseKeyUtils.getDatabaseKey());
        long eventId ;
        NoteLog.debug(TAG, "name is " + eventName);
        NoteLog.debug(TAG, "type is " + mEventType);
        eventId = queryEventId(db, mEventType, eventName);
        if (eventId < 0) {
            // Only 1 (income) and 0 (expense) can be inserted. Any other type is logged and the
            // negative lookup result is returned unchanged.
            if (mEventType == 1) {
                eventId = insertIncomeEvent(db, eventName);
            } else if (mEventType == 0) {
                eventId = insertExpenseEvent(db, eventName);
            } else {
                NoteLog.error(TAG, "unknow type " + mEventType +" pls check!!!");
            }
        }
        return eventId;
    }


    public long getCurrencyId(String currencyType) {
        SQLiteDatabase db = getWritableDatabase(DatabaseKeyUtils.getDatabaseKey());
        // Returns the existing id, or the id of a freshly inserted row when the lookup gives -1.
        long currencyId = queryCurrencyId(db, currencyType);
        if (currencyId < 0) {
            currencyId = insertCurrency(db, currencyType);
        }
        return currencyId;
    }

    public long getSourceId(String packageName) {
        SQLiteDatabase db = getWritableDatabase(DatabaseKeyUtils.getDatabaseKey());
        // If the lookup fails but the insert is then ignored, the negative insert result is what
        // the caller receives.
        long sourceId = querySourceId(db, packageName);
        if (sourceId < 0) {
            sourceId = insertSource(db, packageName);
        }
        return sourceId;
    }

    /**
     * Perform an insert using {@link SQLiteStatement} and
     * return -1 if it fails due to constraint errors.
     */
    static long insertRowOrIgnore(SQLiteDatabase db, String sql, String arg1) {
        // Compiles one statement that takes a single bound parameter. The finally block closes it
        // on every path, including a return from inside the inner try. A SQLiteConstraintException
        // becomes -1, so a caller cannot tell a conflict apart from any other negative result.
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            bindNullableString(statement, 1, arg1);
            try {
                return statement.executeInsert();
            } catch (SQLiteConstraintException e) {
                return -1;
            }
        } finally {
            statement.close();
        }
    }

    /**
     * simpleQueryForLong reads the first column of the first row. With no matching row it throws
     * SQLiteDoneException, which is mapped to -1, the "not found" value that every query*Id method
     * checks for.
     */
    static long queryLongOrMinusOne(SQLiteDatabase db, String sql, String arg1) {
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            bindNullableString(statement, 1, arg1);
            try {
                return statement.simpleQueryForLong();
            } catch (SQLiteDoneException e) {
                return -1;
            }
        } finally {
            statement.close();
        }
    }

    /**
     * A null value is bound as SQL NULL. Because "column = NULL" never matches in SQL, looking up
     * a null name always returns -1, and UNIQUE columns accept repeated NULLs, so inserting a null
     * name adds a new row each time.
     */
    private static void bindNullableString(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Creates the views for bill details, the card and the monthly
     * expense and income statistics.
     */
    private void createViews(SQLiteDatabase db) {
        final StringBuilder detailSelect =
                new StringBuilder();
        // view_detail exposes each bill with its event name, currency type and source package in
        // place of the foreign-key ids. Columns without a table prefix exist only in
        // notes_bill_detail, so they resolve there.
        detailSelect.append("SELECT ");
        detailSelect.append("notes_bill_detail._id");
        detailSelect.append(" AS ");
        detailSelect.append("_id");
        detailSelect.append(",");

        detailSelect.append("notes_bill_event.event_name");
        detailSelect.append(" AS ");
        detailSelect.append("event_name");
        detailSelect.append(",");

        detailSelect.append("timestamp");
        detailSelect.append(",");


        detailSelect.append("is_encrypt");
        detailSelect.append(",");

        detailSelect.append("income_or_expenses");
        detailSelect.append(",");

        detailSelect.append("notes_bill_content.bill_content");
        detailSelect.append(" AS ");
        detailSelect.append("bill_content");
        detailSelect.append(",");

        detailSelect.append("currency_data");
        detailSelect.append(",");

        detailSelect.append("notes_bill_currency.currency_type");
        detailSelect.append(" as ");
        detailSelect.append("currency_type");
        detailSelect.append(",");
        detailSelect.append("is_merged");
        detailSelect.append(",");
        detailSelect.append("dirty");
        detailSelect.append(",");
        detailSelect.append("create_time");
        detailSelect.append(",");
        detailSelect.append("scene_id");
        detailSelect.append(",");
        detailSelect.append("source_id");
        detailSelect.append(",");
        detailSelect.append("notes_bill_source.package");
        detailSelect.append(" as ");
        detailSelect.append("package");
        detailSelect.append(",");
        detailSelect.append("deleted");
        detailSelect.append(" from ");
        detailSelect.append("notes_bill_detail");
        // These are inner joins, so a detail whose event_id, currency_id or data_source_id has no
        // matching row is missing from view_detail and from everything that counts through it.
        detailSelect.append(" JOIN ");
        detailSelect.append("notes_bill_event");
        detailSelect.append(" ON (");
        detailSelect.append("notes_bill_detail.event_id");
        detailSelect.append("=");
        detailSelect.append("notes_bill_event._id");
        detailSelect.append(")");
        detailSelect.append(" JOIN ");
        detailSelect.append("notes_bill_currency");
        detailSelect.append(" ON (");
        detailSelect.append("notes_bill_detail.currency_id");
        detailSelect.append(" = ");
        detailSelect.append("notes_bill_currency._id");
        detailSelect.append(")");
        detailSelect.append(" JOIN ");
        detailSelect.append("notes_bill_source");
        detailSelect.append(" ON (");
        detailSelect.append("notes_bill_detail.data_source_id");
        detailSelect.append(" = ");
        detailSelect.append("notes_bill_source._id");
        detailSelect.append(")");
        // The outer join keeps details that have no content row; for them bill_content is NULL.
        detailSelect.append(" LEFT OUTER JOIN ");
        detailSelect.append("notes_bill_content");
        detailSelect.append(" ON (");
        detailSelect.append("notes_bill_detail._id");
        detailSelect.append(" = ");
        detailSelect.append("notes_bill_content._id");
        detailSelect.append(")");
        NoteLog.debug(TAG, "detailSelect is " + detailSelect.toString());

        final StringBuilder cardSelect = new StringBuilder();

        // view_card shows the detail that the card row currently points at, next to the day and
        // month totals stored in the card. Its currency_type comes from the detail's currency_id,
        // not from the card's own currency_id column.
        cardSelect.append("SELECT ");
        cardSelect.append("notes_bill_card._id");
        cardSelect.append(" AS ");
        cardSelect.append("_id");
        cardSelect.append(",");

        cardSelect.append("notes_bill_event.event_name");
        cardSelect.append(" as ");
        cardSelect.append("event_name");
        cardSelect.append(",");
        cardSelect.append("timestamp");
        cardSelect.append(",");
        cardSelect.append("is_encrypt");
        cardSelect.append(",");
        cardSelect.append("income_or_expenses");
        cardSelect.append(",");
        cardSelect.append("card_encrypt");
        cardSelect.append(",");
        cardSelect.append("currency_data");
        cardSelect.append(",");
        cardSelect.append("notes_bill_currency.currency_type");
        cardSelect.append(" as ");
        cardSelect.append("currency_type");

        cardSelect.append(",");
        cardSelect.append("notes_bill_source.package");
        cardSelect.append(" as ");
        cardSelect.append("package");

        cardSelect.append(",");
        cardSelect.append("notes_bill_card.day_expenses");
        cardSelect.append(" as ");
        cardSelect.append("day_expenses");
        cardSelect.append(",");
        cardSelect.append("notes_bill_card.month_expenses");
        cardSelect.append(" as ");
        cardSelect.append("month_expenses");
        cardSelect.append(",");
        cardSelect.append("notes_bill_card.month_income");
        cardSelect.append(" as ");
        cardSelect.append("month_income");

        cardSelect.append(" from ");
        cardSelect.append("notes_bill_card");
        // The card's _id is matched to a detail _id. If the triggers have set it to NULL, the join
        // matches nothing and the view is empty.
        cardSelect.append(" JOIN ");
        cardSelect.append("notes_bill_detail");
        cardSelect.append(" ON (");
        cardSelect.append("notes_bill_card._id");
        cardSelect.append(" = ");
        cardSelect.append("notes_bill_detail._id");
        cardSelect.append(")");
        cardSelect.append(" JOIN ");
        cardSelect.append("notes_bill_event");
        cardSelect.append(" ON (");
        cardSelect.append("notes_bill_detail.event_id");
        cardSelect.append("=");
        cardSelect.append("notes_bill_event._id");
        cardSelect.append(")");
        cardSelect.append(" JOIN ");
        cardSelect.append("notes_bill_currency");
        cardSelect.append(" ON (");
        cardSelect.append("notes_bill_detail.currency_id");
        cardSelect.append(" = ");
        cardSelect.append("notes_bill_currency._id");
        cardSelect.append(")");
        cardSelect.append(" JOIN ");
        cardSelect.append("notes_bill_source");
        cardSelect.append(" ON (");
        cardSelect.append("notes_bill_detail.data_source_id");
        cardSelect.append(" = ");
        cardSelect.append("notes_bill_source._id");
        cardSelect.append(")");
        // 28800 seconds = 8 hours, the UTC+8 offset
        StringBuilder statisticaDataExpenses = new StringBuilder();
        // Monthly expense totals: each millisecond timestamp is turned into seconds and shifted
        // into UTC+8 before the year and month are taken. For example, timestamp 57600000 gives
        // 57600 + 28800 = 86400 seconds, the first second of the next UTC day, so an entry made at
        // 16:00 UTC counts under the following day. In the same way, an entry at 20:00 UTC on the
        // last day of a month lands in the next month's row.
        statisticaDataExpenses.append("select strftime('%Y',datetime(");
        statisticaDataExpenses.append("timestamp");
        statisticaDataExpenses.append("/1000");
        statisticaDataExpenses.append("+");
        statisticaDataExpenses.append("28800");
        statisticaDataExpenses.append(",'unixepoch')) as year,");
        statisticaDataExpenses.append("strftime('%m',datetime(");
        statisticaDataExpenses.append("timestamp");
        statisticaDataExpenses.append("/1000");
        statisticaDataExpenses.append("+");
        statisticaDataExpenses.append("28800");
        statisticaDataExpenses.append(",'unixepoch')) as month,");
        statisticaDataExpenses.append("sum(");
        statisticaDataExpenses.append("currency_data");
        statisticaDataExpenses.append(") as amount from ");
        statisticaDataExpenses.append("notes_bill_detail");
        statisticaDataExpenses.append(" where ");
        statisticaDataExpenses.append("income_or_expenses");
        statisticaDataExpenses.append("=");
        statisticaDataExpenses.append("0");
        statisticaDataExpenses.append(" and ");
        statisticaDataExpenses.append("deleted");
        statisticaDataExpenses.append(" = 0");
        // Grouping on the shifted start of month puts every row of one UTC+8 month into one group,
        // so the year and month columns are the same for every row in it.
        statisticaDataExpenses.append(" group by datetime(timestamp/1000+28800,'unixepoch','start of month')");

        NoteLog.debug(TAG, "statisticaDataExpenses is " + statisticaDataExpenses.toString());

        StringBuilder statisticaDataIncome = new StringBuilder();
        // Same query as the expense view with income_or_expenses = 1, so the two views line up by
        // year and month.
        statisticaDataIncome.append("select strftime('%Y',datetime(");
        statisticaDataIncome.append("timestamp");
        statisticaDataIncome.append("/1000");
        statisticaDataIncome.append("+");
        statisticaDataIncome.append("28800");
        statisticaDataIncome.append(",'unixepoch')) as year,");
        statisticaDataIncome.append("strftime('%m',datetime(");
        statisticaDataIncome.append("timestamp");
        statisticaDataIncome.append("/1000");
        statisticaDataIncome.append("+");
        statisticaDataIncome.append("28800");
        statisticaDataIncome.append(",'unixepoch')) as month,");
        statisticaDataIncome.append("sum(");
        statisticaDataIncome.append("currency_data");
        statisticaDataIncome.append(") as amount from ");
        statisticaDataIncome.append("notes_bill_detail");
        statisticaDataIncome.append(" where ");
        statisticaDataIncome.append("income_or_expenses");
        statisticaDataIncome.append("=");
        statisticaDataIncome.append("1");
        statisticaDataIncome.append(" and ");
        statisticaDataIncome.append("deleted");
        statisticaDataIncome.append(" = 0");
        statisticaDataIncome.append(" group by datetime(timestamp/1000+28800,'unixepoch','start of month')");
        NoteLog.debug(TAG, "statisticaDataIncome is " + statisticaDataIncome.toString());

        // Views are dropped before being recreated so that a rebuild or upgrade always installs
        // the current column list, even when a view with the same name already exists.
        db.execSQL("DROP VIEW IF EXISTS view_detail;");
        db.execSQL("DROP VIEW IF EXISTS view_card;");
        db.execSQL("DROP VIEW IF EXISTS view_expenses_statist;");
        db.execSQL("DROP VIEW IF EXISTS view_income_statist;");

        db.execSQL("CREATE VIEW view_detail AS " +
                detailSelect.toString());
        db.execSQL("CREATE VIEW view_card AS " +
                cardSelect.toString());
        db.execSQL("CREATE VIEW view_expenses_statist AS " +
                statisticaDataExpenses.toString());
        db.execSQL("CREATE VIEW view_income_statist AS " +
                statisticaDataIncome.toString());

    }

    public void createTriggers(SQLiteDatabase db) {
        final StringBuilder detailUpdate = new StringBuilder();
        // The three triggers have identical bodies and differ only in the event that fires them.
        // Each one recomputes all four card values from scratch, so the card never depends on
        // incremental arithmetic. Setting deleted = 1 is an UPDATE, so a soft delete also
        // refreshes the totals.
        detailUpdate.append("CREATE TRIGGER ");
        detailUpdate.append("notes_bill_detail");
        detailUpdate.append("_update ");

        detailUpdate.append("   AFTER UPDATE ON ");
        detailUpdate.append("notes_bill_detail");
        detailUpdate.append(" BEGIN ");
        // the card points at the most recently updated undeleted detail
        detailUpdate.append("   UPDATE ");
        detailUpdate.append("notes_bill_card");
        detailUpdate.append("     SET ");
        detailUpdate.append("_id");
        detailUpdate.append("= (");
        // When several rows share the maximum update_time, the scalar subquery takes whichever row
        // SQLite returns first. With no undeleted rows, max() is NULL, nothing equals NULL, and
        // the card _id becomes NULL.
        detailUpdate.append("SELECT _id FROM notes_bill_detail WHERE update_time" +
                    " = (select max(update_time) from notes_bill_detail where deleted =0)");
        detailUpdate.append(");");
        detailUpdate.append("   UPDATE ");
        detailUpdate.append("notes_bill_card");
        detailUpdate.append("     SET ");
        detailUpdate.append("day_expenses");

        //day expenses
        detailUpdate.append("= (");
        // SUM over no matching rows yields NULL, so on a day with no undeleted expenses
        // day_expenses is stored as NULL rather than 0.
        detailUpdate.append("SELECT SUM(");
        detailUpdate.append("currency_data");
        // The day window is in epoch seconds. 'now' is moved 8 hours ahead so that 'start of day'
        // falls on the current UTC+8 date; 8 hours are then taken off, giving 00:00:01 to 23:59:59
        // of that date in UTC+8 clock time. BETWEEN includes both ends, so an entry at exactly
        // 00:00:00 of that local day falls outside.
        detailUpdate.append(") FROM notes_bill_detail WHERE timestamp/1000 "
                + "between (strftime('%s','now','+8 hours','start of day','+1 second')-28800)"
                + " and  (strftime('%s','now','+8 hours','start of day','1 day','-1 second')-28800)");
        detailUpdate.append(" AND income_or_expenses=0 AND deleted =0)");
        detailUpdate.append(";");
        //month expenses
        detailUpdate.append("   UPDATE ");
        detailUpdate.append("notes_bill_card");
        detailUpdate.append("     SET ");
        detailUpdate.append("month_expenses");
        detailUpdate.append("= (");
        detailUpdate.append("SELECT SUM(");
        detailUpdate.append("currency_data");
        // The month window is built the same way, from the first second of the current UTC+8
        // month to its last second.
        detailUpdate.append(") FROM notes_bill_detail WHERE timestamp/1000 "
                + "between (strftime('%s','now','+8 hours','start of month','+1 second')-28800)"
                + " and (strftime('%s','now','+8 hours','start of month','+1 month','-1 second')-28800)");
        detailUpdate.append(" AND income_or_expenses=0 AND deleted =0)");
        detailUpdate.append(";");

        detailUpdate.append("   UPDATE ");
        detailUpdate.append("notes_bill_card");
        detailUpdate.append("     SET ");
        detailUpdate.append("month_income");
        detailUpdate.append("= (");
        detailUpdate.append("SELECT SUM(");
        detailUpdate.append("currency_data");
        detailUpdate.append(") FROM notes_bill_detail WHERE timestamp/1000 "
                + "between (strftime('%s','now','+8 hours','start of month','+1 second')-28800)"
                + " and (strftime('%s','now','+8 hours','start of month','+1 month','-1 second')-28800)");
        detailUpdate.append(" AND income_or_expenses=1 AND deleted =0)");
        detailUpdate.append(";");
        detailUpdate.append(" END");

        // Dropping first lets createTriggers be called again on a database that already has the
        // trigger, as upgradeToVersion10 does.
        db.execSQL("DROP TRIGGER IF EXISTS notes_bill_detail_update;");
        NoteLog.debug(TAG, "detailUpdate is " + detailUpdate.toString());

        db.execSQL(detailUpdate.toString());

        //Insert
        final StringBuilder detailInsert = new StringBuilder();
        detailInsert.append("CREATE TRIGGER ");
        detailInsert.append("notes_bill_detail");
        detailInsert.append("_insert ");

        detailInsert.append("   AFTER INSERT ON ");
        detailInsert.append("notes_bill_detail");
        detailInsert.append(" BEGIN ");
        detailInsert.append("   UPDATE ");
        detailInsert.append("notes_bill_card");
        detailInsert.append("     SET ");
        detailInsert.append("_id");
        detailInsert.append("= (");
        detailInsert.append("SELECT _id FROM notes_bill_detail WHERE update_time" +
                    " = (select max(update_time) from notes_bill_detail where deleted =0)");
        detailInsert.append(");");

        detailInsert.append("   UPDATE ");
        detailInsert.append("notes_bill_card");
        detailInsert.append("     SET ");
        detailInsert.append("day_expenses");
        detailInsert.append("= (");
        detailInsert.append("SELECT SUM(");
        detailInsert.append("currency_data");
        detailInsert.append(") FROM notes_bill_detail WHERE timestamp/1000 "
                + "between (strftime('%s','now','+8 hours','start of day','+1 second')-28800)"
                + " and (strftime('%s','now','+8 hours','start of day','1 day','-1 second')-28800)");
        detailInsert.append(" AND income_or_expenses=0 AND deleted =0)");
        detailInsert.append(";");

        detailInsert.append("   UPDATE ");
        detailInsert.append("notes_bill_card");
        detailInsert.append("     SET ");
        detailInsert.append("month_expenses");
        detailInsert.append("= (");
        detailInsert.append("SELECT SUM(");
        detailInsert.append("currency_data");
        detailInsert.append(") FROM notes_bill_detail WHERE timestamp/1000 "
                + "between (strftime('%s','now','+8 hours','start of month','+1 second')-28800)"
                + " and (strftime('%s','now','+8 hours','start of month','+1 month','-1 second')-28800)");
        detailInsert.append(" AND income_or_expenses=0 AND deleted =0)");
        detailInsert.append(";");

        detailInsert.append("   UPDATE ");
        detailInsert.append("notes_bill_card");
        detailInsert.append("     SET ");
        detailInsert.append("month_income");
        detailInsert.append("= (");
        // This is the only place that wraps the sum in ifnull, so after an insert month_income is
        // 0 instead of NULL when the month has no income rows; the update and delete triggers
        // store NULL in that case.
        detailInsert.append("SELECT ifnull(SUM(");
        detailInsert.append("currency_data");
        detailInsert.append("),0) FROM notes_bill_detail WHERE timestamp/1000 "
                + "between (strftime('%s','now','+8 hours','start of month','+1 second')-28800)"
                + " and (strftime('%s','now','+8 hours','start of month','+1 month','-1 second')-28800)");
        detailInsert.append(" AND income_or_expenses=1 AND deleted =0)");
        detailInsert.append(";");
        detailInsert.append(" END");

        db.execSQL("DROP TRIGGER IF EXISTS notes_bill_detail_insert;");

        NoteLog.debug(TAG, "detailInsert is " + detailInsert.toString());

        db.execSQL(detailInsert.toString());
        //delete
        final StringBuilder detailDelete = new StringBuilder();
        detailDelete.append("CREATE TRIGGER ");
        detailDelete.append("notes_bill_detail");
        detailDelete.append("_delete ");

        // Fires only on a physical DELETE of a detail row. Rows that are soft-deleted with deleted
        // = 1 go through the update trigger instead.
        detailDelete.append("   AFTER DELETE ON ");
        detailDelete.append("notes_bill_detail");
        detailDelete.append(" BEGIN ");
        detailDelete.append("   UPDATE ");
        detailDelete.append("notes_bill_card");
        detailDelete.append("     SET ");
        detailDelete.append("_id");
        detailDelete.append("= (");
        detailDelete.append("SELECT _id FROM notes_bill_detail WHERE update_time" +
                    " = (select max(update_time) from notes_bill_detail where deleted =0)");
        detailDelete.append(");");

        detailDelete.append("   UPDATE ");
        detailDelete.append("notes_bill_card");
        detailDelete.append("     SET ");
        detailDelete.append("day_expenses");
        detailDelete.append("= (");
        detailDelete.append("SELECT SUM(");
        detailDelete.append("currency_data");
        detailDelete.append(") FROM notes_bill_detail WHERE timestamp/1000 "
                + "between (strftime('%s','now','+8 hours','start of day','+1 second')-28800)"
                + " and (strftime('%s','now','+8 hours','start of day','1 day','-1 second')-28800)");
        detailDelete.append(" AND income_or_expenses=0 AND deleted =0)");
        detailDelete.append(";");

        detailDelete.append("   UPDATE ");
        detailDelete.append("notes_bill_card");
        detailDelete.append("     SET ");
        detailDelete.append("month_expenses");
        detailDelete.append("= (");
        detailDelete.append("SELECT SUM(");
        detailDelete.append("currency_data");
        detailDelete.append(") FROM notes_bill_detail WHERE timestamp/1000 "
                + "between (strftime('%s','now','+8 hours','start of month','+1 second')-28800)"
                + " and (strftime('%s','now','+8 hours','start of month','+1 month','-1 second')-28800)");
        detailDelete.append(" AND income_or_expenses=0 AND deleted =0)");
        detailDelete.append(";");

        detailDelete.append("   UPDATE ");
        detailDelete.append("notes_bill_card");
        detailDelete.append("     SET ");
        detailDelete.append("month_income");
        detailDelete.append("= (");
        detailDelete.append("SELECT SUM(");
        detailDelete.append("currency_data");
        detailDelete.append(") FROM notes_bill_detail WHERE timestamp/1000 "
                + "between (strftime('%s','now','+8 hours','start of month','+1 second')-28800)"
                + " and (strftime('%s','now','+8 hours','start of month','+1 month','-1 second')-28800)");
        detailDelete.append(" AND income_or_expenses=1 AND deleted =0)");
        detailDelete.append(";");
        detailDelete.append(" END");

        db.execSQL("DROP TRIGGER IF EXISTS notes_bill_detail_delete;");

        NoteLog.debug(TAG, "detailDelete is " + detailDelete.toString());
        db.execSQL(detailDelete.toString());
    }

    public void dropTriggers(SQLiteDatabase db) {
        // Removes the three card triggers so that bulk changes to notes_bill_detail do not fire
        // them. A caller must run createTriggers afterwards, or the card stops being maintained.
        db.execSQL("DROP TRIGGER IF EXISTS notes_bill_detail_update;");
        db.execSQL("DROP TRIGGER IF EXISTS notes_bill_detail_insert;");
        db.execSQL("DROP TRIGGER IF EXISTS notes_bill_detail_delete;");
    }


    /**
     * Counts undeleted bill details: [0] manual entries, [1] all others.
     */
    public int[] getDetailCounts(boolean todayOnly) {
        Cursor cursor = null;
        Cursor countCursor = null;
        // Index 0 holds manual entries and index 1 the rest. Both stay 0 if the total query
        // returns no row.
        int count[] = {0, 0};
        int countBillDetail;
        int countBillManual;
        SQLiteDatabase db = this.getReadableDatabase(DatabaseKeyUtils.getDatabaseKey());
        try {
            if (todayOnly) {
                // The bounds from getTimeRangeOneDay are compared with create_time using strict >
                // and <, so a row exactly on either bound is not counted.
                long[] timesPair = StaticUtils.getTimeRangeOneDay(System.currentTimeMillis());
                cursor = db.rawQuery("select count(_id) from notes_bill_detail where deleted=0 and create_time>? and create_time<?",
                        new String[]{timesPair[0] + "", timesPair[1] + ""});
            } else {
                cursor = db.rawQuery("select count(_id) from notes_bill_detail where deleted=0",
                        null);
            }
            if (cursor == null || cursor.getCount() == 0) {
                NoteLog.debug(TAG, "no _id in detail.");
            } else {
                cursor.moveToFirst();
                countBillDetail = cursor.getInt(0);
                if (todayOnly) {
                    long[] timesPair = StaticUtils.getTimeRangeOneDay(System.currentTimeMillis());
                    // Manual rows are counted through view_detail, so only details whose event,
                    // currency and source all resolve are included. Any detail the view's inner
                    // joins leave out still counts in the total and therefore lands in count[1].
                    countCursor = db.rawQuery("select count(_id) from view_detail where deleted=0 and package = ? and create_time>? and create_time<?",
                            new String[]{"manual", timesPair[0] + "", timesPair[1] + ""});
                } else {
                    countCursor = db.rawQuery("select count(_id) from view_detail where deleted=0 and package = ?",
                            new String[]{"manual"});
                }
                if (countCursor == null || countCursor.getCount() == 0) {
                    count[0] = 0;
                    count[1] = countBillDetail;
                    NoteLog.debug(TAG, "no manul in detail, pls check.--- " + Arrays.toString(count));
                } else {
                    countCursor.moveToFirst();
                    countBillManual = countCursor.getInt(0);
                    count[0] = countBillManual;
                    // Example: 5 undeleted details of which 2 have package "manual" give {2, 3}.
                    count[1] = countBillDetail - countBillManual;
                    NoteLog.debug(TAG, "count data .--- " + Arrays.toString(count));
                }
            }
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * Returns the month expenses and month income stored in the card table.
     */
    public double[] getMonthAmounts() {
        Cursor cursor = null;
        // Both slots stay 0 when the card table has no row. Otherwise they hold month_expenses and
        // month_income as the triggers last stored them.
        double count[] = {0, 0};
        SQLiteDatabase db = this.getReadableDatabase(DatabaseKeyUtils.getDatabaseKey());
        try {
            cursor = db.rawQuery("select month_expenses,month_income from notes_bill_card", null);
            if (cursor == null || cursor.getCount() == 0) {
                NoteLog.debug(TAG, "vcdNotesBillAmount no _id in card.");
            } else {
                // Only the first card row is read; the table is seeded with one row and the
                // triggers update every row alike.
                cursor.moveToFirst();
                double countMonthExpensess = cursor.getDouble(0);
                double countMonthIncome = cursor.getDouble(1);
                count[0] = countMonthExpensess;
                count[1] = countMonthIncome;
                NoteLog.debug(TAG, "vcdNotesBillAmount count data .--- " + Arrays.toString(count));
            }
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public int getBillsCount() {
        Cursor billCursor = null;
        // Stays -1 when the query throws or returns no row, so -1 means the count could not be
        // obtained rather than an empty table.
        int count = -1;
        try {
            // Counts every detail row, including soft-deleted ones, because there is no deleted
            // filter.
            billCursor = this.getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()).rawQuery("Select count(*) from notes_bill_detail;", null);
            if (billCursor != null) {
                if (billCursor.moveToFirst()) {
                    count = billCursor.getInt(0);
                }
            }
        } catch (Exception e) {
            NoteLog.debug(TAG, "---queryBillsCount FAILED---" + e);
            e.printStackTrace();
        } finally {
            if (billCursor != null) {
                billCursor.close();
            }
        }
        return count;
    }

    /**
     * Counts undeleted details whose data_source_id is not 3, created since the
     * latest of the two bill alarm times, but at most 24 hours back.
     */
    public int getRecentBillsCount() {
        Cursor billCursor = null;
        int count = -1;
        try {
            final long timePopupAlarm = BillUtils.getBillDetailsActivityTime();
            final long timeDailyAlarm = BillUtils.getBillDailyAlarmCurrentTime();
            final long timeNow = System.currentTimeMillis();
            // The start is the latest of the two alarm times and the moment 24 hours ago, so the
            // window is never longer than a day. For example, with now 100000000 ms, popup
            // 20000000 and daily 50000000, time24h is 13600000 and the start is 50000000.
            final long time24h = timeNow - 24 * 60 * 60 * 1000;
            long timeStart = timePopupAlarm;
            if (timeDailyAlarm > timeStart) {
                timeStart = timeDailyAlarm;
            }
            if (time24h > timeStart) {
                timeStart = time24h;
            }

            SQLiteDatabase db = this.getReadableDatabase(DatabaseKeyUtils.getDatabaseKey());
            final StringBuilder sb = new StringBuilder();
            // This branch counts from the first second after the current UTC day began, moved back
            // 8 hours and turned into milliseconds. For example, if now is 100000 s after the
            // epoch, the start of day is 86400 and the bound is (86401 - 28800) * 1000 = 57601000
            // ms.
            if (-1 == timeStart) {
                sb.append("SELECT COUNT(*) FROM ");
                sb.append("notes_bill_detail");
                sb.append(" WHERE (");
                sb.append("create_time");
                sb.append(" between ");
                sb.append("(strftime('%s','now','start of day','+1 second')-28800)*1000");
                sb.append(" and ");
                sb.append(timeNow);
                sb.append(")");
                sb.append(" AND ");
                sb.append("data_source_id");
                sb.append("!= 3 AND ");
                sb.append("deleted");
                sb.append(" =0;");
            } else {
                sb.append("SELECT COUNT(*) FROM ");
                sb.append("notes_bill_detail");
                sb.append(" WHERE (");
                sb.append("create_time");
                sb.append(" between ");
                // timeStart and timeNow are epoch milliseconds, matching create_time, and BETWEEN
                // includes both ends. Rows whose data_source_id is 3 and soft-deleted rows are
                // excluded.
                sb.append(timeStart);
                sb.append(" and ");
                sb.append(timeNow);
                sb.append(")");
                sb.append(" AND ");
                sb.append("data_source_id");
                sb.append("!= 3 AND ");
                sb.append("deleted");
                sb.append(" =0;");
            }

            // Any exception from the query or from the alarm-time reads above is caught below and
            // leaves count at -1.
            billCursor = db.rawQuery(sb.toString(), null);

            if (billCursor != null) {
                if (billCursor.moveToFirst()) {
                    count = billCursor.getInt(0);
                }
            }
        } catch (Exception e) {
            NoteLog.debug(TAG, "---queryBillsCount FAILED---" + e);
            e.printStackTrace();
        } finally {
            if (billCursor != null) {
                billCursor.close();
            }
        }
        return count;
    }

    private boolean isColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        // Missing or empty arguments answer false right away, with no query.
        if (columnName == null || columnName.length() <= 0 || db == null || tableName == null || tableName.length() <= 0) {
              return false;
        }

        boolean isColumnExist = false;
        Cursor cursor = null;
        try {
            // The column is probed by selecting it. SQLite rejects an unknown column or table at
            // compile time, so the query throws, the Throwable is caught and the cursor stays
            // null.
            cursor = db.query(tableName, new String[]{columnName}, null, null, null ,null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A non-null cursor only shows that the column compiled; the cursor is closed at once
        // without reading any rows.
        if (cursor != null) {
            cursor.close();
            isColumnExist = true;
        }

        NoteLog.debug(TAG, "isColumnExist:" + columnName + " exist=" + isColumnExist);
        return isColumnExist;

    }
}

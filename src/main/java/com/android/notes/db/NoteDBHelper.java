/*
 * Creates, upgrades and queries the notes SQLite database through one process-wide
 * SQLiteOpenHelper. A new file gets the whole current schema in one pass from createTables. An
 * existing file goes through onUpgrade, which runs the upgradeToVersionN steps in ascending order
 * from the stored version, each step relying on the schema left by the steps before it. Older
 * steps rebuild notestable by renaming it, creating the new layout and copying rows across, while
 * later steps add only what isColumnExist or IF NOT EXISTS shows is missing. The query helpers
 * read through getReadableDatabase, and the nested error handler deletes a corrupt file and calls
 * BackupTask.startRestore.
 */
package com.android.notes.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.BatteryManager;
import android.text.format.Formatter;
import android.util.Pair;

import com.android.notes.NotesApplication;
import com.android.notes.backup.BackupTask;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadPoolUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "NoteDBHelper";

    /**
     * SQLiteOpenHelper stores this in the file's user_version: a lower stored value runs onUpgrade
     * and a higher one runs onDowngrade. Raising it needs a matching branch at the end of
     * onUpgrade, or the mismatch report there fires on every upgrade.
     */
    public static final int DATABASE_VERSION = 47;
    public static final String DATABASE_NAME = "notes.db";
    /**
     * volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed helper.
     */
    private static volatile NoteDBHelper sInstance;

    /**
     * Returns the one shared helper, creating it on the first call under the class lock. The
     * application context is kept so the helper does not hold an Activity alive, and later calls
     * ignore their context argument.
     */
    public static NoteDBHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NoteDBHelper.class) {
                if (sInstance == null) {
                    sInstance = new NoteDBHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens notes.db with NotesDbErrorHandler, so a corruption report deletes the files and starts
     * a restore.
     */
    private NoteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION, new NotesDbErrorHandler());
    }

    /**
     * Opens a database of any file name at the same schema version, with the same create and
     * upgrade steps and the caller's error handler; an instance made here is separate from the
     * shared one.
     */
    public NoteDBHelper(Context context, String name, DatabaseErrorHandler errorHandler) {
        super(context, name, null, DATABASE_VERSION, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        NoteLog.debug(TAG, "onCreate");
        createTables(db);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so a statement that throws rolls back the
     * whole upgrade and leaves the stored version unchanged. Failures caught inside the cursor
     * loops of single steps do not roll anything back. Each branch moves oldVersion to its target
     * so the following checks skip what has already run. For example, a version 30 file passes
     * every check up to 30 and then runs steps 35, 40, 45, 46 and 47 in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NoteLog.debug(TAG, "onUpgrade===" + oldVersion + "  " + newVersion);
        // Version 5 runs upgradeToVersion5, falls to 4 and also runs upgradeToVersion4. Version 4
        // runs only upgradeToVersion4. Versions below 4 go straight to upgradeToVersion10.
        if (oldVersion == 5) {
            oldVersion = 4;
            upgradeToVersion5(db);
        }
        if (oldVersion == 4) {
            oldVersion = 3;
            upgradeToVersion4(db);
        }
        // From here each check is a range test, so a stored version between two targets, such as
        // 12, runs the step for the next target (15) and every step after it.
        if (oldVersion < 10) {
            oldVersion = 10;
            upgradeToVersion10(db);
        }
        if (oldVersion < 15) {
            oldVersion = 15;
            upgradeToVersion15(db);
        }

        if (oldVersion < 16)
        {
            oldVersion = 16;
            upgradeToVersion16(db);
        }
        if (oldVersion < 17)
        {
            oldVersion = 17;
            upgradeToVersion17(db);
        }
        if (oldVersion < 18)
        {
            oldVersion = 18;
            upgradeToVersion18(db);
        }
        if (oldVersion < 19)
        {
            oldVersion = 19;
            upgradeToVersion19(db);
        }
        if (oldVersion < 20)
        {
            oldVersion = 20;
            upgradeToVersion20(db);
        }

        // No steps exist for 21 to 24 or 26 to 29, so a stored version in those gaps lands on the
        // 25 or the 30 step.
        if (oldVersion < 25)
        {
            oldVersion = 25;
            upgradeToVersion25(db);
        }
        if (oldVersion < 30)
        {
            oldVersion = 30;
            upgradeToVersion30(db);
        }
        if (oldVersion < 35) {
            oldVersion = 35;
            upgradeToVersion35(db);
        }
        if (oldVersion < 40) {
            oldVersion = 40;
            upgradeToVersion40(db);
        }
        if (oldVersion < 45) {
            oldVersion = 45;
            upgradeToVersion45(db);
        }
        if (oldVersion < 46) {
            oldVersion = 46;
            upgradeToVersion46(db);
        }
        if (oldVersion < 47) {
            oldVersion = 47;
            upgradeToVersion47(db);
        }
        // Every branch above ends at 47, so this fires only when newVersion differs from the last
        // step's target. For example, DATABASE_VERSION raised to 48 with no upgradeToVersion48
        // added.
        if (oldVersion != newVersion) {
            NoteLog.error(TAG,"onUpgrade oldVersion != newVersion!!! " +
                    "oldVersion=" + oldVersion +", newVersion=" +newVersion);
            String msg = "old =" + Integer.toString(oldVersion) + ", new =" + Integer.toString(newVersion);
            // The same text goes to both reporters. The 10065_1_1 event id is shared with the
            // failure reports of the single steps below, which tell themselves apart by their
            // ERROR_UPGRADE_ prefix.
            VcdAssistantUtils.reportError(102, msg);
            FfpmReporter.reportEvent("10065_1", 2, 1, "10065_1_1", 1, msg);
        }
    }

    /**
     * Replaces SQLiteOpenHelper's default, which throws and refuses to open a file newer than
     * DATABASE_VERSION. Here the event is only logged and reported, the schema is left as it is,
     * and the helper then records the lower version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        NoteLog.error(TAG, "onDowngrade===" + oldVersion + "  " + newVersion);
        String msg = "old =" + Integer.toString(oldVersion) + ", new =" + Integer.toString(newVersion);
        VcdAssistantUtils.reportError(101, msg);
        FfpmReporter.reportEvent("10065_1", 2, 1, "10065_1_2", 2, msg);
    }

    /**
     * Builds the full current schema directly instead of replaying the upgrade steps. notestable
     * already carries every column that steps up to 45 add, and then the tables and columns of
     * steps 46 and 47 are added. The result has to match what onUpgrade produces from any older
     * file, so a column added in a new step also belongs here.
     */
    private void createTables(SQLiteDatabase db){
        NoteLog.info(TAG, "bootstrapDB!");
        db.execSQL("CREATE TABLE notestable ("
                + "_id INTEGER PRIMARY KEY , "
                + "date String, " + "content TEXT,"
                + "color INTEGER,"
                + "alarmtime Long DEFAULT -1,"
                + "state INTEGER DEFAULT 0,"
                + "has_passwd INTEGER DEFAULT 0,"
                + "has_alarm INTEGER DEFAULT 0,"
                + "has_contact INTEGER DEFAULT 0,"
                + "has_photo INTEGER DEFAULT 0,"
                + "curtimemillis Long,"
                + "createtime Long DEFAULT 0,"
                + "dirty INTEGER DEFAULT 1,"
                + "content_no_tag TEXT,"
                + "isEncrypted INTEGER DEFAULT 0,"
                + "folderID INTEGER DEFAULT 0,"
                + "reachable_encrypted_content TEXT,"
                + "new_content TEXT,"
                + "font_style_position TEXT,"
                + "alarm_old_time Long DEFAULT 0,"
                + "is_default INTEGER DEFAULT 0,"
                + "is_stick_top INTEGER DEFAULT 0,"
                + "time_for_top_sort Long, "
                + "note_title TEXT, "
                + "back_up_first TEXT, "
                + "is_stamped INTEGER DEFAULT 0, "
                + "picture_mode INTEGER DEFAULT 0"

                + ");");

        db.execSQL("CREATE TABLE notes_picture ("
                + "_id INTEGER PRIMARY KEY , "
                + "noteid INTEGER, "
                + "picture TEXT, "
                + "scoped_storage INTEGER"
                + ");");

        db.execSQL("CREATE TABLE notes_folder ("
                + "_id INTEGER PRIMARY KEY , "
                + "create_time Long DEFAULT 0, "
                + "folder_name TEXT,"
                + "folder_color INTEGER DEFAULT -1"
                + ");");
        // Seeds the folder row with _id 0. notestable.folderID defaults to 0, so a note points at
        // this row unless it is given another folder. The text '0' is stored as the integer 0
        // through the column's INTEGER affinity.
        db.execSQL("insert into notes_folder values(0,4099680000000,'便签','0');");

        db.execSQL("CREATE TABLE notes_record ("
                + "_id INTEGER PRIMARY KEY , "
                + "noteid INTEGER, "
                + "recordname TEXT, "
                + "scoped_storage INTEGER"
                + ");");

        db.execSQL("CREATE TABLE notes_clear ("
                + "_id INTEGER PRIMARY KEY , "
                + "noteid INTEGER, "
                + "filename TEXT"
                + ");");
        // The triggers write into notes_clear when notes_picture or notes_record rows are deleted,
        // so they are created only after all three tables exist.
        createDeleteTriggers(db);
        createTodoAndResourceTables(db);
        // true skips the per-column existence check. This works only because no sync column
        // appears in the CREATE TABLE statements above; a duplicate would make ALTER TABLE fail.
        addSyncColumns(db, true);
        createLabelAndHistoryTables(db);

        if (ScopedStorageUtils.isUseScopedStorage(NotesApplication.getInstance())
            && !ScopedStorageUtils.isStorageTransferFinish(NotesApplication.getInstance())) {
            // A freshly created database has nothing to migrate, so mark the storage transfer as finished
            ScopedStorageUtils.setStorageTransferFinish(NotesApplication.getInstance(), true);
        }
    }

    /**
     * Reuses the builders from createTables. IF NOT EXISTS and addSyncColumns(db, false) let this
     * step run on a file that already has some of these tables or columns.
     */
    protected void upgradeToVersion46(SQLiteDatabase db) {
        NoteLog.debug(TAG, "upgradeToVersion46");
        createTodoAndResourceTables(db);
        addSyncColumns(db, false);
    }

    /**
     * All three tables use IF NOT EXISTS, so a file that already has any of them keeps it
     * unchanged.
     */
    protected void upgradeToVersion47(SQLiteDatabase db) {
        NoteLog.debug(TAG, "upgradeToVersion47");
        createLabelAndHistoryTables(db);
    }

    /**
     * The labels of notes (content://com.provider.notes/label, VivoNotesContract.Label; the
     * search and synergy code also read notes_label directly), the saved versions of notes
     * (history_note) and the attachments of those versions (history_resources).
     */
    private void createLabelAndHistoryTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_label ("
                + "_id INTEGER PRIMARY KEY , "
                + "note_id INTEGER, "
                + "note_guid TEXT, "
                + "guid TEXT, "
                + "name TEXT, "
                + "type INTEGER DEFAULT 0, "
                + "background_color INTEGER DEFAULT 0, "
                + "auid TEXT, "
                + "update_sequence_num INTEGER DEFAULT -1, "
                + "label_dirty INTEGER DEFAULT 1, "
                + "create_time Long DEFAULT 0, "
                + "update_time Long DEFAULT 0, "
                + "origin_openid TEXT, "
                + "origin_guid TEXT"
                + ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS history_note ("
                + "_id INTEGER PRIMARY KEY , "
                + "guid TEXT, "
                + "note_guid TEXT, "
                + "note_id INTEGER DEFAULT -1, "
                + "title TEXT, "
                + "xhtml_content TEXT, "
                + "content_digest TEXT, "
                + "resource_guids TEXT, "
                + "auid TEXT, "
                + "version_time Long DEFAULT 0, "
                + "restore_time Long DEFAULT 0, "
                + "device_source INTEGER DEFAULT 0, "
                + "device_info TEXT, "
                + "come_type TEXT, "
                + "dirty INTEGER DEFAULT 1"
                + ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS history_resources ("
                + "_id INTEGER PRIMARY KEY , "
                + "guid TEXT, "
                + "history_guid TEXT, "
                + "note_guid TEXT, "
                + "resources_guid TEXT, "
                + "name TEXT, "
                + "mime TEXT, "
                + "resource_type INTEGER DEFAULT 0, "
                + "domain_address TEXT, "
                + "resource_key TEXT, "
                + "resource_size Long DEFAULT 0, "
                + "dirty INTEGER DEFAULT 1"
                + ");");
    }

    /**
     * The to-do rows (content://com.provider.notes/todo) and the attachment resources
     * (content://com.provider.notes/resources), with the columns of VivoNotesContract.ToDo and
     * VivoNotesContract.Resources.
     */
    private void createTodoAndResourceTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS notes_todo ("
                + "_id INTEGER PRIMARY KEY , "
                + "type INTEGER DEFAULT 0, "
                + "background_color INTEGER DEFAULT 0, "
                + "content TEXT, "
                + "notice_time Long DEFAULT 0, "
                + "notice_type INTEGER DEFAULT 0, "
                + "modified_time Long DEFAULT 0, "
                + "created_time Long DEFAULT 0, "
                + "guid TEXT, "
                + "auid TEXT, "
                + "update_sequence_num INTEGER DEFAULT -1, "
                + "dirty INTEGER DEFAULT 1, "
                + "alarm_repeat_rule INTEGER DEFAULT 0, "
                + "item_order INTEGER DEFAULT 0, "
                + "alarm_old_time Long DEFAULT 0, "
                + "alarm_pending_id INTEGER DEFAULT 0, "
                + "symbol_info TEXT, "
                + "widget_has_reminded INTEGER DEFAULT 0, "
                + "move_private INTEGER DEFAULT 0, "
                + "user_openid TEXT"
                + ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS resources ("
                + "_id INTEGER PRIMARY KEY , "
                + "note_guid TEXT, "
                + "note_id INTEGER, "
                + "guid TEXT, "
                + "name TEXT, "
                + "resource_type INTEGER, "
                + "sort INTEGER DEFAULT 0, "
                + "domain_address TEXT, "
                + "mime TEXT, "
                + "resource_key TEXT, "
                + "resource_size Long DEFAULT 0, "
                + "auid TEXT, "
                + "create_time Long DEFAULT 0, "
                + "update_sequence_num INTEGER DEFAULT -1, "
                + "update_time Long DEFAULT 0, "
                + "dirty INTEGER DEFAULT 1, "
                + "sync_protocol_version TEXT, "
                + "download_status INTEGER DEFAULT 0, "
                + "clear_status INTEGER DEFAULT 0"
                + ");");
    }

    /**
     * The columns of VivoNotesContract.Note, Folder, Picture and Record that the notes, folder,
     * picture and record code reads and writes beyond the version 45 tables (guids, sync state,
     * paper and style), and that content://com.provider.notes/recordguid selects on.
     */
    private static final String[][] NOTE_COLUMNS = {
            {"guid", "TEXT"}, {"auid", "TEXT"}, {"update_sequence_num", "INTEGER DEFAULT -1"},
            {"user_openid", "TEXT"}, {"note_book_guid", "TEXT"}, {"paper_texture", "INTEGER DEFAULT 0"},
            {"paper_margin", "BLOB"}, {"content_digest", "TEXT"}, {"picture_ext_info", "TEXT"},
            {"importantLevel", "INTEGER DEFAULT 0"}, {"come_type", "INTEGER DEFAULT 0"},
            {"style_configs", "TEXT"}, {"xhtml_content", "TEXT"}, {"content_update_time", "Long DEFAULT 0"},
            {"attr_update_time", "Long DEFAULT 0"}, {"note_conflict_tag", "Long DEFAULT 0"},
            {"sync_protocol_version", "INTEGER DEFAULT 0"}, {"is_ai_note", "INTEGER DEFAULT 0"},
            {"alarm_pending_id", "INTEGER DEFAULT 0"}, {"note_data_style", "TEXT"},
            {"special_state", "INTEGER DEFAULT 0"}};
    /**
     * Each entry is a column name and its SQL type clause, which addColumns appends as they stand
     * to ALTER TABLE ... ADD COLUMN. The same layout is used for the picture and record arrays
     * below.
     */
    private static final String[][] FOLDER_COLUMNS = {
            {"guid", "TEXT"}, {"user_openid", "TEXT"}, {"update_time", "Long DEFAULT 0"},
            {"update_sequence_num", "INTEGER DEFAULT -1"}, {"folder_dirty", "INTEGER DEFAULT 1"},
            {"parent_guid", "TEXT"}, {"item_order", "INTEGER DEFAULT 0"}, {"fold_status", "INTEGER DEFAULT 0"},
            {"new_folder_name", "TEXT"}};
    private static final String[][] PICTURE_COLUMNS = {
            {"note_guid", "TEXT"}, {"guid", "TEXT"}, {"mime", "TEXT"}, {"sort", "INTEGER DEFAULT 0"},
            {"create_time", "Long DEFAULT 0"}, {"auid", "TEXT"}, {"update_sequence_num", "INTEGER DEFAULT -1"},
            {"update_time", "Long DEFAULT 0"}, {"picture_dirty", "INTEGER DEFAULT 1"}, {"digest", "TEXT"},
            {"domain_address", "TEXT"}, {"resource_key", "TEXT"}, {"resource_size", "Long DEFAULT 0"},
            {"clear_status", "INTEGER DEFAULT 0"}, {"download_status", "INTEGER DEFAULT 0"},
            {"digest_status", "INTEGER DEFAULT 0"}};
    private static final String[][] RECORD_COLUMNS = {
            {"note_guid", "TEXT"}, {"guid", "TEXT"}, {"sort", "INTEGER DEFAULT 0"},
            {"create_time", "Long DEFAULT 0"}, {"update_time", "Long DEFAULT 0"},
            {"update_sequence_num", "INTEGER DEFAULT -1"}, {"auid", "TEXT"},
            {"record_dirty", "INTEGER DEFAULT 1"}, {"domain_address", "TEXT"},
            {"resource_key", "TEXT"}, {"clear_status", "INTEGER DEFAULT 0"}, {"mime", "TEXT"},
            {"resource_size", "Long DEFAULT 0"}, {"download_status", "INTEGER DEFAULT 0"}};

    /**
     * A fresh database gets the columns straight away; an upgraded one only those it lacks.
     */
    private void addSyncColumns(SQLiteDatabase db, boolean isNewTable) {
        addColumns(db, "notestable", NOTE_COLUMNS, isNewTable);
        addColumns(db, "notes_folder", FOLDER_COLUMNS, isNewTable);
        addColumns(db, "notes_picture", PICTURE_COLUMNS, isNewTable);
        addColumns(db, "notes_record", RECORD_COLUMNS, isNewTable);
    }

    /**
     * Adds each listed column with its own ALTER TABLE statement. With isNewTable false, a column
     * that isColumnExist already finds is skipped, so a present column causes no duplicate-column
     * error. With isNewTable true, every listed column must be absent.
     */
    private void addColumns(SQLiteDatabase db, String table, String[][] columns, boolean isNewTable) {
        for (String[] column : columns) {
            if (isNewTable || !isColumnExist(db, table, column[0])) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column[0] + " " + column[1] + ";");
            }
        }
    }

    /**
     * The guard turns an existing column into a logged error instead of a failing ALTER TABLE, so
     * the step succeeds whether or not picture_mode is already there.
     */
    protected void upgradeToVersion45(SQLiteDatabase db) {
        NoteLog.debug(TAG, "upgradeToVersion45");
        if (!isColumnExist(db, "notestable", "picture_mode")) {
            db.execSQL("ALTER TABLE notestable ADD COLUMN picture_mode"
                    + " INTEGER DEFAULT 0;");
        } else {
            NoteLog.error(TAG, "<upgradeToVersion45> the note table has already picture_mode !!");
        }
    }

    /**
     * Adds scoped_storage to both attachment tables, and existing rows get the default 0.
     * createTables declares the column without a default, so rows inserted into a new file hold
     * NULL unless a value is given.
     */
    protected void upgradeToVersion40(SQLiteDatabase db) {
        NoteLog.debug(TAG, "upgradeToVersion40");
        if (!isColumnExist(db, "notes_picture", "scoped_storage")) {
            db.execSQL("ALTER TABLE notes_picture ADD COLUMN scoped_storage"
                    + " INTEGER DEFAULT 0;");
        } else {
            NoteLog.error(TAG, "<upgradeToVersion40> the picture table has already scoped_storage !!");
        }

        if (!isColumnExist(db, "notes_record", "scoped_storage")) {
            db.execSQL("ALTER TABLE notes_record ADD COLUMN scoped_storage"
                    + " INTEGER DEFAULT 0;");
        } else {
            NoteLog.error(TAG, "<upgradeToVersion40> the record table has already scoped_storage !!");
        }
    }

    /**
     * Adds folder_color with default -1 and is_stamped, then hands the colouring of existing
     * folders to updateFolderColors. That work is queued on a thread pool, so this step returns
     * before the colours are written.
     */
    protected void upgradeToVersion35(SQLiteDatabase db) {
        NoteLog.debug(TAG, "upgradeToVersion35");
        if (!isColumnExist(db, "notes_folder", "folder_color")) {
            db.execSQL("ALTER TABLE notes_folder ADD COLUMN folder_color"
                    + " INTEGER DEFAULT -1;");
        } else {
            NoteLog.error(TAG, "<upgradeToVersion35> the folder table has already folder_color !!");
        }
        // Unlike folder_color, an is_stamped column that is already present is skipped without an
        // error log.
        if (!isColumnExist(db, "notestable", "is_stamped")) {
            db.execSQL("ALTER TABLE notestable ADD COLUMN is_stamped "
                    + " INTEGER DEFAULT 0;");
        }
        updateFolderColors(db);
    }

    /**
     * Adds the title and backup columns to notestable, then creates notes_clear and the delete
     * triggers that fill it. From then on, each deleted picture or record row leaves a row in
     * notes_clear.
     */
    protected void upgradeToVersion30(SQLiteDatabase db) {
        NoteLog.debug(TAG, "upgradeToVersion30");
        if (!isColumnExist(db, "notestable", "note_title")) {
            db.execSQL("ALTER TABLE notestable ADD COLUMN note_title "
                    + " TEXT;");
        }
        if (!isColumnExist(db, "notestable", "back_up_first")) {
            db.execSQL("ALTER TABLE notestable ADD COLUMN back_up_first "
                    + " TEXT;");
        }

        // IF NOT EXISTS because createTables builds the same table, which keeps this step from
        // failing on a file that already has it.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + " notes_clear ("
                + "_id INTEGER PRIMARY KEY , "
                + "noteid INTEGER, "
                + "filename TEXT"
                + ");");
        createDeleteTriggers(db);
    }

    /**
     * Rebuilds notestable to add is_stick_top and time_for_top_sort, using the same rename,
     * create, copy and drop sequence as the earlier steps. Columns missing from the INSERT list
     * take their DEFAULT, so every copied note gets is_stick_top 0.
     */
    protected void upgradeToVersion25(SQLiteDatabase db)
    {
        NoteLog.debug(TAG, "upgradeToVersion25");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (" + "_id INTEGER PRIMARY KEY , " + "date String, " + "content TEXT,"
                + "color INTEGER," + "alarmtime Long DEFAULT -1," + "state INTEGER DEFAULT 0,"
                + "has_passwd INTEGER DEFAULT 0," + "has_alarm INTEGER DEFAULT 0,"
                + "has_contact INTEGER DEFAULT 0," + "has_photo INTEGER DEFAULT 0,"
                + "curtimemillis Long," + "createtime Long DEFAULT 0," + "dirty INTEGER DEFAULT 1,"
                + "content_no_tag TEXT," + "isEncrypted INTEGER DEFAULT 0,"
                + "folderID INTEGER DEFAULT 0," + "reachable_encrypted_content TEXT,"
                + "new_content TEXT," + "font_style_position TEXT,"
                + "alarm_old_time Long DEFAULT 0," + "is_default INTEGER DEFAULT 0,"
                + "is_stick_top INTEGER DEFAULT 0,"
                + "time_for_top_sort Long"
                + ");");
        // Columns are matched by position, not by name: the 20th SELECT item, curtimemillis, fills
        // the 20th target, time_for_top_sort.
        db.execSQL("INSERT INTO notestable " + "("
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime,"
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime," + "dirty," + "content_no_tag," + "isEncrypted,"
                + "folderID," + "reachable_encrypted_content," + "new_content,"
                + "font_style_position," + "alarm_old_time," + "is_default,"
                //use curtimemillis instead of null
                + "time_for_top_sort" + ")" + "SELECT "
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime, "
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime, " + "dirty," + "content_no_tag,"
                + "isEncrypted, " + "folderID, "
                + "reachable_encrypted_content, " + "new_content, "
                + "font_style_position, " + "alarm_old_time, "
                + "is_default, " + "curtimemillis "
                + "FROM notestable_temp;");
        // The renamed copy is dropped only after the INSERT. If the copy throws, the statement is
        // never reached and the surrounding transaction undoes the rename.
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
    }

    /**
     * Rewrites the old recording token in note text through replaceRecordTag. Its failures are
     * reported there and do not stop the upgrade.
     */
    protected void upgradeToVersion20(SQLiteDatabase db)
    {
        NoteLog.debug(TAG, "upgradeToVersion20");
        replaceRecordTag(db);
    }
    
    /**
     * Rebuilds notestable to add font_style_position, alarm_old_time and is_default. The copy
     * lists only the columns of the version 18 table, so existing notes get the defaults of the
     * new columns.
     */
    protected void upgradeToVersion19(SQLiteDatabase db) {
        NoteLog.debug(TAG, "upgradeToVersion19");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (" + "_id INTEGER PRIMARY KEY , " + "date String, " + "content TEXT,"
                + "color INTEGER," + "alarmtime Long DEFAULT -1," + "state INTEGER DEFAULT 0,"
                + "has_passwd INTEGER DEFAULT 0," + "has_alarm INTEGER DEFAULT 0,"
                + "has_contact INTEGER DEFAULT 0," + "has_photo INTEGER DEFAULT 0,"
                + "curtimemillis Long," + "createtime Long DEFAULT 0," + "dirty INTEGER DEFAULT 1,"
                + "content_no_tag TEXT," + "isEncrypted INTEGER DEFAULT 0,"
                + "folderID INTEGER DEFAULT 0," + "reachable_encrypted_content TEXT,"
                + "new_content TEXT," + "font_style_position TEXT,"
                + "alarm_old_time Long DEFAULT 0," + "is_default INTEGER DEFAULT 0" + ");");
        db.execSQL("INSERT INTO notestable " + "("
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime,"
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime," + "dirty," + "content_no_tag," + "isEncrypted,"
                + "folderID," + "reachable_encrypted_content," + "new_content" + ")" + "SELECT "
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime, "
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime, " + "dirty," + "content_no_tag,"
                + "isEncrypted, " + "folderID, "
                + "reachable_encrypted_content, " + "new_content "
                + "FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
        
        // notes_record is dropped and created again instead of being copied, so recording rows
        // from before this version are not carried over.
        db.execSQL("DROP TABLE IF EXISTS notes_record");
        db.execSQL("CREATE TABLE notes_record ("
                + "_id INTEGER PRIMARY KEY , "
                + "noteid INTEGER, "
                + "recordname TEXT"
                + ");");
        
        // Removes a table that this schema no longer defines; IF EXISTS keeps the step from
        // failing when that table was never created.
        db.execSQL("DROP TABLE IF EXISTS notes_data_collection");
    }

    /**
     * Rebuilds notestable to add new_content, then fills new_content for each note whose content
     * is not NULL, through cleanAbandonedTags.
     */
    protected void upgradeToVersion18(SQLiteDatabase db)
    {
        NoteLog.debug(TAG, "upgradeToVersion18");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (" + "_id INTEGER PRIMARY KEY , " + "date String, " + "content TEXT,"
                + "color INTEGER," + "alarmtime Long DEFAULT -1," + "state INTEGER DEFAULT 0,"
                + "has_passwd INTEGER DEFAULT 0," + "has_alarm INTEGER DEFAULT 0,"
                + "has_contact INTEGER DEFAULT 0," + "has_photo INTEGER DEFAULT 0,"
                + "curtimemillis Long," + "createtime Long DEFAULT 0," + "dirty INTEGER DEFAULT 1,"
                + "content_no_tag TEXT," + "isEncrypted INTEGER DEFAULT 0,"
                + "folderID INTEGER DEFAULT 0," + "reachable_encrypted_content TEXT,"
                + "new_content TEXT" + ");");
        db.execSQL("INSERT INTO notestable " + "("
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime,"
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime," + "dirty," + "content_no_tag," + "isEncrypted,"
                + "folderID," + "reachable_encrypted_content" + ")" + "SELECT "
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime, "
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime, " + "dirty," + "content_no_tag,"
                + "isEncrypted, " + "folderID, "
                + "reachable_encrypted_content " + "FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
        
        // A failure in this loop is reported and swallowed, so onUpgrade carries on and the
        // version still advances. Notes not reached keep new_content NULL.
        Cursor c = null;
        try {
            // Reads every column of every note, including rows with dirty 2 or above, unlike
            // replaceRecordTag, which filters those out.
            c = db.query("notestable", null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String content = c.getString(c.getColumnIndex("content"));
                    int id = c.getInt(c.getColumnIndex("_id"));

                    if (content != null) {
                        ContentValues cvs = new ContentValues();
                        cvs.put("content", content);
                        // cvs already holds the unchanged content, so the update writes the same
                        // content back together with the new_content that cleanAbandonedTags adds.
                        cleanAbandonedTags(cvs);
                        db.update("notestable", cvs, "_id=?",
                            new String[] { String.valueOf(id) });
                    }
                }
            }
        } catch (Exception e) {
            // Each data-filling step reports under its own code here and names its step number in
            // the ERROR_UPGRADE_ prefix of the event text.
            VcdAssistantUtils.reportError(108,
                    VcdAssistantUtils.getStackTraceString(e));
            FfpmReporter.reportEvent("10065_1", 2, 1, "10065_1_1", 1,
                    "ERROR_UPGRADE_18: " + VcdAssistantUtils.getStackTraceString(e));
            NoteLog.debug(TAG, "---upgradeToVersion18 FAILED!!!---" + e);
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Rebuilds notestable to add folderID and reachable_encrypted_content. It then replaces
     * notes_folder with a new table that holds only folder 0, and fills
     * reachable_encrypted_content from content_no_tag.
     */
    protected void upgradeToVersion17(SQLiteDatabase db)
    {
        NoteLog.debug(TAG, "upgradeToVersion17");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (" + "_id INTEGER PRIMARY KEY , " + "date String, " + "content TEXT,"
                + "color INTEGER," + "alarmtime Long DEFAULT -1," + "state INTEGER DEFAULT 0,"
                + "has_passwd INTEGER DEFAULT 0," + "has_alarm INTEGER DEFAULT 0,"
                + "has_contact INTEGER DEFAULT 0," + "has_photo INTEGER DEFAULT 0,"
                + "curtimemillis Long," + "createtime Long DEFAULT 0," + "dirty INTEGER DEFAULT 1,"
                + "content_no_tag TEXT," + "isEncrypted INTEGER DEFAULT 0,"
                + "folderID INTEGER DEFAULT 0," + "reachable_encrypted_content TEXT" + ");");
        db.execSQL("INSERT INTO notestable " + "("
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime,"
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime," + "dirty," + "content_no_tag," + "isEncrypted"
                + ")" + "SELECT " + "_id, " + "date, " + "content, " + "color, "
                + "alarmtime, " + "state, " + "has_alarm, " + "has_photo, "
                + "curtimemillis, " + "createtime, " + "dirty,"
                + "content_no_tag," + "isEncrypted " + "FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");

        // Dropping notes_folder discards any earlier folders. Every copied note takes folderID's
        // default 0, so all notes end up in the seeded folder.
        db.execSQL("DROP TABLE IF EXISTS notes_folder");
        db.execSQL("CREATE TABLE notes_folder ("
                + "_id INTEGER PRIMARY KEY , "
                + "create_time Long DEFAULT 0, "
                + "folder_name TEXT"
                + ");");
        // Three values instead of the four in createTables, because folder_color only arrives in
        // step 35.
        db.execSQL("insert into notes_folder values(0,4099680000000,'便签');");

        Cursor c = null;
        try {
            c = db.query("notestable", null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    // A NULL content_no_tag makes length() below throw. The catch reports it, and
                    // that ends the loop for the notes not yet reached.
                    String noTagContent = c.getString(c.getColumnIndex("content_no_tag"));
                    int id = c.getInt(c.getColumnIndex("_id"));
                    ContentValues cvs = new ContentValues();
                    // Keeps at most the first 15 characters: for example, "Shopping list for
                    // Monday" becomes "Shopping list f", and a text of 15 characters or fewer is
                    // stored whole.
                    if (noTagContent.length() > 15) {
                        noTagContent = noTagContent.substring(0, 15);
                    }
                    cvs.put("reachable_encrypted_content", noTagContent);
                    db.update("notestable", cvs, "_id=?",
                            new String[] { String.valueOf(id) });
                }
            }
        } catch (Exception e) {
            VcdAssistantUtils.reportError(107,
                    VcdAssistantUtils.getStackTraceString(e));
            FfpmReporter.reportEvent("10065_1", 2, 1, "10065_1_1", 1,
                    "ERROR_UPGRADE_17: " + VcdAssistantUtils.getStackTraceString(e));
            NoteLog.debug(TAG, "---upgradeToVersion17 FAILED!!!---" + e);
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }


    /**
     * Rebuilds notestable to add isEncrypted, which existing notes get as 0. content_no_tag and
     * the other old columns are copied by position.
     */
    protected void upgradeToVersion16(SQLiteDatabase db)
    {
        NoteLog.debug(TAG, "upgradeToVersion16");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (" + "_id INTEGER PRIMARY KEY , " + "date String, " + "content TEXT,"
                + "color INTEGER," + "alarmtime Long DEFAULT -1," + "state INTEGER DEFAULT 0,"
                + "has_passwd INTEGER DEFAULT 0," + "has_alarm INTEGER DEFAULT 0,"
                + "has_contact INTEGER DEFAULT 0," + "has_photo INTEGER DEFAULT 0,"
                + "curtimemillis Long," + "createtime Long DEFAULT 0," + "dirty INTEGER DEFAULT 1,"
                + "content_no_tag TEXT," + "isEncrypted INTEGER DEFAULT 0" + ");");
        db.execSQL("INSERT INTO notestable " + "("
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime,"
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime," + "dirty," + "content_no_tag" + ")" + "SELECT "
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime, "
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime, " + "dirty," + "content_no_tag " + "FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
    }

    /**
     * Rebuilds notestable with a content_no_tag column that first holds a raw copy of content,
     * then replaces it note by note with the text stripped of its format markers.
     */
    protected void upgradeToVersion15(SQLiteDatabase db) {
        NoteLog.debug(TAG, "upgradeToVersion15");
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (" + "_id INTEGER PRIMARY KEY , " + "date String, " + "content TEXT,"
                + "color INTEGER," + "alarmtime Long DEFAULT -1," + "state INTEGER DEFAULT 0,"
                + "has_passwd INTEGER DEFAULT 0," + "has_alarm INTEGER DEFAULT 0,"
                + "has_contact INTEGER DEFAULT 0," + "has_photo INTEGER DEFAULT 0,"
                + "curtimemillis Long," + "createtime Long DEFAULT 0," + "dirty INTEGER DEFAULT 1,"
                + "content_no_tag TEXT " + ");");
        // The last SELECT item is content, not content_no_tag, because the old table has no such
        // column; its position places it into content_no_tag.
        db.execSQL("INSERT INTO notestable " + "("
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime,"
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime," + "dirty," + "content_no_tag" + ")" + "SELECT "
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime, "
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime, " + "dirty," + "content " + "FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");

        Cursor c = null;
        try {
            c = db.query("notestable", null, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String content = c.getString(c.getColumnIndex("content"));
                    int id = c.getInt(c.getColumnIndex("_id"));

                    // The markers and the two list characters are joined as regex alternatives, so
                    // every occurrence of any of them is removed. content is read as non-null
                    // here; a NULL throws and ends the loop through the catch.
                    String regex_content_no_tag = "_TAG_OF_NORMAL_|" + NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR + "|__END_OF_CONTENT__";
                    content = content.replaceAll(regex_content_no_tag, "");

                    // The lazy .*? stops at the nearest closing marker, so
                    // "a__END_OF_PART__IMG_x.jpg__END_OF_PART__b" becomes "ab", and two images in
                    // one note are removed separately. Without DOTALL the dot does not cross line
                    // breaks, so a part that spans lines is kept.
                    String regex_image_end= "__END_OF_PART__IMG_.*?__END_OF_PART__";
                    Pattern pattern = Pattern.compile(regex_image_end, Pattern.CASE_INSENSITIVE);
                    Matcher m = pattern.matcher(content);
                    content = m.replaceAll("");

                    ContentValues cvs = new ContentValues();
                    cvs.put("content_no_tag", content);
                    db.update("notestable", cvs, "_id=?",
                            new String[] { String.valueOf(id) });
                }
            }
        } catch (Exception e) {
            VcdAssistantUtils.reportError(105,
                    VcdAssistantUtils.getStackTraceString(e));
            FfpmReporter.reportEvent("10065_1", 2, 1, "10065_1_1", 1,
                    "ERROR_UPGRADE_15: " + VcdAssistantUtils.getStackTraceString(e));
            NoteLog.debug(TAG, "---upgradeToVersion15 FAILED!!!---" + e);
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Rebuilds notestable to add createtime and dirty. createtime is seeded from each note's
     * curtimemillis, and every existing note takes dirty's default 1.
     */
    protected void upgradeToVersion10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (" + "_id INTEGER PRIMARY KEY , " + "date String, " + "content TEXT,"
                + "color INTEGER," + "alarmtime Long DEFAULT -1," + "state INTEGER DEFAULT 0,"
                + "has_passwd INTEGER DEFAULT 0," + "has_alarm INTEGER DEFAULT 0,"
                + "has_contact INTEGER DEFAULT 0," + "has_photo INTEGER DEFAULT 0,"
                + "curtimemillis Long," + "createtime Long DEFAULT 0," + "dirty INTEGER DEFAULT 1" + ");");
        db.execSQL("INSERT INTO notestable " + "("
                + "_id, " + "date, " + "content, " + "color, " + "alarmtime,"
                + "state, " + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "createtime" + ") " + "SELECT " + "_id, " + "date, "
                + "content, " + "color, " + "alarmtime, " + "state, "
                + "has_alarm, " + "has_photo, " + "curtimemillis, "
                + "curtimemillis "
                + "FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
    }

    /**
     * Rebuilds notestable with the alarm, state and flag columns, copying only _id, date, content,
     * color and curtimemillis while the rest take their defaults. notes_picture is then dropped
     * and created again, empty.
     */
    protected void upgradeToVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (" + "_id INTEGER PRIMARY KEY , " + "date String, " + "content TEXT,"
                + "color INTEGER," + "alarmtime Long DEFAULT -1," + "state INTEGER DEFAULT 0,"
                + "has_passwd INTEGER DEFAULT 0," + "has_alarm INTEGER DEFAULT 0,"
                + "has_contact INTEGER DEFAULT 0," + "has_photo INTEGER DEFAULT 0,"
                + "curtimemillis Long);");
        // Columns are paired by position, so the old table's curtimemilles fills date and its date
        // fills curtimemillis.
        db.execSQL("INSERT INTO notestable " + "(" + "_id, " + "date, " + "content, " + "color, "
                + "curtimemillis" + ") " + "SELECT " + "_id, " + "curtimemilles, " + "content, "
                + "color, " + "date " + "FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
        db.execSQL("DROP TABLE IF EXISTS notes_picture");
        db.execSQL("CREATE TABLE notes_picture (" + "_id INTEGER PRIMARY KEY , " + "noteid INTEGER, "
                + "picture TEXT" + ");");
    }

    /**
     * Rebuilds notestable with the same column set, copying every column. notes_picture is then
     * rebuilt the same way when tableExists finds it, or created empty when it does not, so both
     * tables exist for the later steps.
     */
    protected void upgradeToVersion4(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE notestable RENAME TO notestable_temp;");
        db.execSQL("CREATE TABLE notestable (" + "_id INTEGER PRIMARY KEY , " + "date String, " + "content TEXT,"
                + "color INTEGER," + "alarmtime Long DEFAULT -1," + "state INTEGER DEFAULT 0,"
                + "has_passwd INTEGER DEFAULT 0," + "has_alarm INTEGER DEFAULT 0,"
                + "has_contact INTEGER DEFAULT 0," + "has_photo INTEGER DEFAULT 0,"
                + "curtimemillis Long);");
        db.execSQL("INSERT INTO notestable " + "(" + "_id, " + "date, " + "content, " + "color, "
                + "alarmtime, " + "state, " + "has_passwd, " + "has_alarm, " + "has_contact, "
                + "has_photo, " + "curtimemillis" + ") " + "SELECT " + "_id, " + "date, "
                + "content, " + "color, " + "alarmtime, " + "state, " + "has_passwd, "
                + "has_alarm, " + "has_contact, " + "has_photo, " + "curtimemillis " + "FROM notestable_temp;");
        db.execSQL("DROP TABLE IF EXISTS notestable_temp");
        NoteLog.debug(TAG, "picture table is exist? " + tableExists(db, "notes_picture"));
        if (tableExists(db, "notes_picture")) {
            db.execSQL("ALTER TABLE notes_picture RENAME TO notes_picture_temp;");
            db.execSQL("CREATE TABLE notes_picture (" + "_id INTEGER PRIMARY KEY , " + "noteid INTEGER, "
                    + "picture TEXT" + ");");
            db.execSQL("INSERT INTO notes_picture " + "(" + "_id, " + "noteid, " + "picture" + ") " + "SELECT "
                    + "_id, " + "noteid, " + "picture " + "FROM notes_picture_temp;");
            db.execSQL("DROP TABLE IF EXISTS notes_picture_temp");
        } else {
            db.execSQL("CREATE TABLE notes_picture (" + "_id INTEGER PRIMARY KEY , " + "noteid INTEGER, "
                    + "picture TEXT" + ");");
        }
    }

    /**
     * check whether the table is exist
     * 
     * @param db SQLiteDatabase
     * @param tableName the table name
     * @return is exist
     */
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }
        boolean rboolean = false;
        Cursor cursor = null;
        try {
            // count(*) returns one row even when nothing matches, so the answer comes from its
            // value: 0 for a missing table and 1 for a present one. Only entries of type table
            // match, not views or indexes, and the trimmed name is bound as a parameter. Any
            // exception is logged and the method returns false.
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[] { tableName.trim() });
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    rboolean = true;
                }
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "---tabIsExist Exception !---", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rboolean;
    }

    /**
     * Lists every folder, newest create_time first, with num holding the count of its notes that
     * pass dirty<2 AND has_passwd<2. The LEFT JOIN keeps folders that have no such notes, and
     * their num is NULL, not 0. Returns null if the query throws; the caller owns the cursor and
     * closes it.
     */
    public Cursor queryFolderList() {
        Cursor c = null;
        String sql = "select A.*,B.num from notes_folder A left join (select folderID ,count(_id) as num" 
        		+ " from notestable where dirty<2 AND has_passwd<2" 
                + " group by folderID ) as B on A._id=B.folderID order by A.create_time DESC";        
        try {
            c = getReadableDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            NoteLog.debug(TAG, "---queryFolderList FAILED---" + e);
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns the _id of notes with dirty<2 whose folderID is one of the given values, or null if
     * the query throws. The caller closes the cursor.
     */
    public Cursor queryDeleteNotesList(ArrayList<Long> mNoteId) {
        Cursor c = null;
        try {
            // The list's toString without its brackets becomes the IN list: [3, 7] gives "3, 7".
            String sql = "select _id from notestable where dirty < 2 AND folderID in ("
                    + mNoteId.toString().substring(1, mNoteId.toString().length() - 1) + ")";
            c = getReadableDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            NoteLog.debug(TAG, "---queryDeleteNotesList FAILED---" + e);
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Derives new_content from content and leaves content unchanged; values without a content
     * entry are not touched. Content without the end marker is copied as it is. Otherwise the
     * marker is removed, the normal-text tags become line breaks, and a line break goes before
     * each bullet or circle character. Example:
     * "_TAG_OF_NORMAL_ab_TAG_OF_NORMAL_cd__END_OF_CONTENT__" gives "ab", a line break, then "cd".
     */
    public static void cleanAbandonedTags(ContentValues values) {
        String content = null;
        String newContent = null;
        String temp = null;
        String temp1 = null;
        content = values.getAsString("content");
        if (content != null) {
            NoteLog.debug(TAG, "-------cleanAbandonedTags---------:" + content +
                    "  contains END_OF_CONTENT:" + content.contains("__END_OF_CONTENT__"));
            if (content.contains("__END_OF_CONTENT__")) {
                // The marker directly before a part marker becomes a line break first, so that
                // break survives the removal of all remaining markers on the next line.
                temp = content.replace("__END_OF_CONTENT__" + "__END_OF_PART__",
                        "\n" + "__END_OF_PART__");
                temp = temp.replace("__END_OF_CONTENT__", "");
                // A leading tag is cut, not replaced, so new_content does not begin with an empty
                // line.
                if (temp.startsWith("_TAG_OF_NORMAL_")) {
                    temp1 = temp.substring("_TAG_OF_NORMAL_".length(), temp.length());
                } else {
                    temp1 = temp;
                }
                temp1 = temp1.replace("_TAG_OF_NORMAL_", "\n");
                // The first character is kept out of both replacements, so a bullet or circle that
                // opens the text gets no line break in front of it.
                newContent = temp1.substring(0, 1) + temp1.substring(1, temp1.length()).replace(NoteInfo.BULLET_CHAR, "\n" + NoteInfo.BULLET_CHAR);
                temp = newContent.substring(0, 1) + newContent.substring(1, newContent.length()).replace(NoteInfo.CIRCLE_CHAR, "\n" + NoteInfo.CIRCLE_CHAR);
                values.put("new_content", temp);
            } else {
                values.put("new_content", content);
            }
        }
    }

    /**
     * Finds notes passing dirty<2 AND has_passwd<2 whose new_content contains RECORD_M4A, and
     * rewrites that token to __RECORD__ in both content and new_content. Only the new_content
     * match selects a row, so content is rewritten in those rows alone. A failure is reported and
     * swallowed, which leaves the rows not yet reached unchanged while the upgrade goes on.
     */
    private void replaceRecordTag(SQLiteDatabase db)
    {
        Cursor c = null;
        try {
            c = db.query("notestable", new String[] {
                "_id", "content", "new_content"},
                    "dirty<2 AND has_passwd<2 AND new_content like ? ",
                new String[] {"%RECORD_M4A%"
                    }, null, null, null);
			if (c != null && c.getCount() > 0) {
                NoteLog.debug(TAG, "---replaceRecordTag---mCursor.getCount()=" + c.getCount());
				while (c.moveToNext()) {
                    String content = null;
                    String newContent = null;
					int id = c.getInt(c
                        .getColumnIndex("_id"));
                    content = c.getString(c.getColumnIndex("content"));
                    newContent = c.getString(c
                        .getColumnIndex("new_content"));
                    ContentValues cvs = new ContentValues();
                    // Only columns that are not NULL go into cvs, so a NULL column stays NULL
                    // instead of being blanked.
                    if (content != null) {
                        content = content.replaceAll("RECORD_M4A",
                                "__RECORD__");
                        cvs.put("content", content);
                    }
                    if (newContent != null) {
                        newContent = newContent.replaceAll("RECORD_M4A",
                                "__RECORD__");
                        cvs.put("new_content", newContent);
                    }
                    db.update("notestable", cvs, "_id=?",
                        new String[] { String.valueOf(id) });
				}
			}
        } catch (Exception e) {
            VcdAssistantUtils.reportError(120,
                    VcdAssistantUtils.getStackTraceString(e));
            FfpmReporter.reportEvent("10065_1", 2, 1, "10065_1_1", 1,
                    "ERROR_UPGRADE_20: " + VcdAssistantUtils.getStackTraceString(e));
            NoteLog.debug(TAG, "---replaceRecordTag FAILED!---" + e);
            e.printStackTrace();
        } finally {
			if (c != null) {
				c.close();
			}
        }
    }

    /**
     * Counts the distinct positive folderIDs among notes passing dirty<2 AND has_passwd<2, so
     * folder 0 is never counted. Example: such notes in folders 0, 2, 2 and 5 give 2. Returns 0
     * when nothing matches or the query throws.
     */
    public int getFolderUsedCount() {
        int count = 0;
        Cursor c = null;
        try {
            String sql = "SELECT DISTINCT folderID FROM notestable WHERE "
                    + "dirty<2 AND has_passwd"
                    + "<2 AND folderID>0";
            c = getReadableDatabase().rawQuery(sql, null);
            if(c != null && c.getCount() > 0) {
                count = c.getCount();
            }

        } catch (Exception e) {
            NoteLog.debug(TAG, "---getFolderUsedCount FAILED---" + e);
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Counts every row of notestable, without the dirty or has_passwd filters the other queries
     * use. Returns -1 when the query throws or yields no row, which differs from an empty table's
     * 0.
     */
    public int queryNotesCount() {
        int count = -1;
        Cursor c = null;
        String sql = "Select count(*) from notestable;";
        try {
            c = getReadableDatabase().rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            NoteLog.debug(TAG, "---queryNotesCount FAILED---" + e);
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Probes by selecting the column. SQLite rejects an unknown column or table when the query is
     * compiled, the Throwable is caught and cursor stays null, giving false. A query that compiles
     * gives true even on an empty table, since only the cursor's presence is checked. A null or
     * blank argument returns false without a query.
     */
    private boolean isColumnExist(SQLiteDatabase db, String tableName, String column) {
        if (column == null || column.length() <= 0 || db == null || tableName == null
                || tableName.length() <= 0) {
            return false;
        }
        boolean exist = false;
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{column} , null, null, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            exist = true;
            cursor.close();
        }
        NoteLog.debug(TAG, "isColumnExist:" + column + " exist=" + exist);
        return exist;
    }

    // Triggers that copy the file name of deleted picture and record rows into notes_clear.
    private void createDeleteTriggers(SQLiteDatabase db) {
        StringBuilder pictureDeleteBuilder;

        pictureDeleteBuilder = new StringBuilder();
        // The built statement reads CREATE TRIGGER notes_picture_delete AFTER DELETE ON
        // notes_picture BEGIN INSERT INTO notes_clear(noteid, filename) VALUES
        // (old.noteid,old.picture); END.
        pictureDeleteBuilder.append("CREATE TRIGGER ")
                .append("notes_picture").append("_delete ")
                .append(" AFTER DELETE ON  ")
                .append("notes_picture").append(" BEGIN ")
                .append(" INSERT INTO ").append("notes_clear").append("(")
                .append("noteid").append(", ").append("filename").append(")")
                .append(" VALUES ").append("(").append("old.")
                .append("noteid").append(",").append("old.")
                .append("picture").append(")").append(";").append(" END");

        // Dropping first lets this run on a file that already has the trigger, since both
        // createTables and upgradeToVersion30 call it, without a trigger-exists error.
        db.execSQL("DROP TRIGGER IF EXISTS notes_picture_delete;");
        NoteLog.debug(TAG, "pictureDelete is " + pictureDeleteBuilder.toString());
        db.execSQL(pictureDeleteBuilder.toString());


        StringBuilder recordDeleteBuilder = new StringBuilder();
        // The same trigger for notes_record, with old.recordname as the saved file name.
        recordDeleteBuilder.append("CREATE TRIGGER ").append("notes_record")
                .append("_delete ").append(" AFTER DELETE ON  ")
                .append("notes_record")
                .append(" BEGIN ").append(" INSERT INTO ")
                .append("notes_clear").append("(").append("noteid")
                .append(", ").append("filename").append(")").append(" VALUES ")
                .append("(").append("old.").append("noteid").append(",")
                .append("old.").append("recordname")
                .append(")").append(";")
                .append(" END");
        db.execSQL("DROP TRIGGER IF EXISTS notes_record_delete;");
        NoteLog.debug(TAG, "recordDelete is " + recordDeleteBuilder.toString());
        db.execSQL(recordDeleteBuilder.toString());
    }

    /**
     * Gives every folder except 0 a colour from 1 to 8 derived from its id. The work runs on a
     * pool thread through ThreadPoolUtils with the same database object, so the caller does not
     * wait for it, and its failures are only logged.
     */
    private void updateFolderColors(final SQLiteDatabase db) {
        ThreadPoolUtils.executeTask(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = db.query("notes_folder",
                            new String[]{"_id", "folder_color"},
                            null, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            long folderId = cursor.getLong(cursor.getColumnIndex("_id"));
                            if (folderId != 0L) {
                                // The cast binds before %, so the id is narrowed to int first. Ids
                                // 1 to 7 give colours 2 to 8 and id 8 gives 1: for example, id 3
                                // gives 4.
                                int color = (int) folderId % 8 + 1;
                                NoteLog.debug(TAG, "updateFolderColor folderId: "
                                        + folderId + ", color" + color);
                                ContentValues cvs = new ContentValues();
                                cvs.put("folder_color", color);
                                String whereClause = "_id=" + folderId;
                                db.update("notes_folder", cvs, whereClause, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    NoteLog.error(TAG, "updateFolderColor Exception e: " + e);
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Returns the _id of notes with state 1 that pass dirty<2 AND has_passwd<2 and whose
     * alarmtime, in milliseconds, falls on the current date. Dividing by 1000 gives the seconds
     * that 'unixepoch' expects, and both sides are UTC dates since neither uses 'localtime'.
     * Example: alarmtime 86400000 maps to 1970-01-02. Returns null if the query throws; the caller
     * closes the cursor.
     */
    public Cursor queryTodayValidAlarm() {
        Cursor c = null;
        String sql = "SELECT _id FROM notestable WHERE date((alarmtime"
                + "/1000),'unixepoch')=date('now') AND state=1 AND "
                + "dirty<2 AND has_passwd<2";
        try {
            c = getReadableDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            NoteLog.debug(TAG, "---queryTodayValidAlarm FAILED---" + e);
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Returns is_stamped, not _id, for filtered notes whose alarm date is today or later in UTC,
     * with no state filter. The default alarmtime -1 divides to 0, which is 1970-01-01, so a note
     * without an alarm never matches. Returns null if the query throws.
     */
    public Cursor queryFutureValidAlarm() {
        Cursor c = null;
        String sql = "SELECT is_stamped FROM notestable WHERE date((alarmtime"
                + "/1000),'unixepoch')>=date('now') AND "
                + "dirty<2 AND has_passwd<2";
        try {
            c = getReadableDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            NoteLog.debug(TAG, "---queryFutureValidAlarm FAILED---" + e);
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Handles corruption that SQLite reports while opening or using a database. It builds a
     * diagnostic message, reports it, deletes the database files and calls
     * BackupTask.startRestore. The private constructor installs it; the public constructor uses
     * whatever handler the caller passes.
     */
    public static class NotesDbErrorHandler implements DatabaseErrorHandler {
        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
            NoteLog.error(TAG, "NotesDbErrorHandler Corruption reported by sqlite on database: " + dbObj.getPath());
            // isApkUpdate is true when the version code held by NotesUtils differs from the
            // installed package's version code.
            int apkSpVersion = NotesUtils.getVersionCode();
            int apkCurrentVersion = StaticUtils.getAppVersionCode( NotesApplication.getInstance(),"com.android.notes");
            boolean isApkUpdate = !(apkSpVersion == apkCurrentVersion);
            BatteryManager batteryManager = (BatteryManager) NotesApplication.getInstance()
                    .getSystemService(Context.BATTERY_SERVICE);
            int BatteryLeve = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            FileUtils2 fileUtils = FileUtils2.getInstance(NotesApplication.getInstance());
            String rootPath  = fileUtils.getPhonePath();
            long availableSize = FileUtils2.getAvailableSize(rootPath);
            String availableSizeStr = Formatter.formatFileSize(NotesApplication.getInstance(), availableSize);
            String availableMemoryStr = FileUtils2.getAvailableMemoryText();
            // The message carries the DATABASE_VERSION constant, not the version stored in the
            // corrupt file.
            String msg = "reason=corruption" +
                    ", db file path=" + dbObj.getPath() +
                    ", db version=" + DATABASE_VERSION +
                    ", apk is updated? "+  isApkUpdate  +
                    ", apk sp version="+  apkSpVersion  +
                    ", apk current version="+  apkCurrentVersion +
                    ", currentTimeMillis=" + System.currentTimeMillis() +
                    ", batteryLevel=" + BatteryLeve +
                    ", availableSize=" + availableSizeStr +
                    ", freeMemory=" + availableMemoryStr;
            VcdAssistantUtils.reportError(103, msg);
            FfpmReporter.reportEvent("10065_8", 2, 1, "10065_8_2", 2, msg);
            FfpmReporter.reported = true;
            // is the corruption detected even before database could be 'opened'?
            if (!dbObj.isOpen()) {
                // database files are not even openable. delete this database file.
                deleteDatabaseFile(dbObj.getPath());
                // A file that never opened has nothing to close, so only its main path is deleted
                // before the restore.
                BackupTask.startRestore();
                return;
            }

            // Collect the attached databases before closing, so that all their files get deleted.
            List<Pair<String, String>> attachedDbs = null;
            try {
                try {
                    // getAttachedDbs lists the main database first and any attached ones after it,
                    // so deleting every entry also removes the main file.
                    attachedDbs = dbObj.getAttachedDbs();
                } catch (SQLiteException e) {
                    // ignore
                }

                // The close comes before the deletion in the finally block. An SQLiteException
                // from either call is ignored, so the files are deleted either way.
                try {
                    // Close the database, to remove the database lock.
                    dbObj.close();
                } catch (SQLiteException e) {
                    // ignore
                }
            } finally {
                // delete the database file
                if (attachedDbs != null) {
                    for (Pair<String, String> p : attachedDbs) {
                        deleteDatabaseFile(p.second);
                    }
                } else {
                    // Without the list, only the main file is deleted; this path also runs when
                    // getAttachedDbs threw.
                    deleteDatabaseFile(dbObj.getPath());
                }
                // The restore starts only after the files are gone, in both the unopened and the
                // opened case.
                BackupTask.startRestore();
            }
        }

        /**
         * Deletes the database file.
         *
         * @param fileName The database file path.
         */
        private void deleteDatabaseFile(String fileName) {
            // An in-memory database or a blank path has no file to delete.
            if (fileName.equalsIgnoreCase(":memory:") || fileName.trim().length() == 0) {
                return;
            }
            NoteLog.error(TAG, "NotesDbErrorHandler deleting the database file: " + fileName);
            try {
                // SQLiteDatabase.deleteDatabase also removes the journal, WAL and shared-memory
                // files next to the main file. A failure is only logged, and the caller's loop
                // goes on to the remaining entries.
                SQLiteDatabase.deleteDatabase(new File(fileName));
            } catch (Exception e) {
                // print warning message, if the delete fails.
                NoteLog.error(TAG, "delete failed: " + e.getMessage());
            }
        }

    }

}

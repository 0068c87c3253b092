/*
 * Receives a notes backup sent from another device and writes it into this app's content providers
 * and shared preferences. The single shared instance first streams the incoming archive to disk
 * through a ZipStreamHandler, and the static unpack methods extract it into JSON files in the
 * app's files directory. restoreDbData then reads those files in a fixed order: folders, encrypted
 * and non-encrypted notes, recordings, pictures, properties, then preference entries. Each table
 * row is parsed with JsonReader and kept only for column names the contract classes declare, and
 * it either updates a matching local row or is inserted. Old-to-new id maps built from folders and
 * notes rewrite folderID and noteid in later rows, so the file order matters, and the cancel and
 * error flags persist on the instance until prepareRestore clears them.
 */
package com.android.notes.easyshare;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.android.notes.NotesApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.easyshare.io.ZipStreamHandler;
import com.android.notes.utils.FfpmReporter;
import com.android.notes.utils.BillUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.ScopedStorageUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All restore state lives in instance fields of the one shared instance and is reset at the start
 * and end of restoreDbData rather than passed between methods.
 */
public final class EasyShareTransferReceiveHandler {
    private final static String TAG = "EasyShareTransferReceiveHandler";
    private final static String TAG_TEST = "EasyShareTransferReceiveHandler_test";

    private final static String EASY_TRANSFER_NO_ENCRYPT_DB_FILE_NAME = "easy_transfer_db_no_encrypted.json";
    private final static String EASY_TRANSFER_ENCRYPT_DB_FILE_NAME = "easy_transfer_db_encrypted.json";
    private final static String EASY_TRANSFER_FOLDER_DB_FILE_NAME = "easy_transfer_db_folder.json";
    private final static String EASY_TRANSFER_RECORD_DB_FILE_NAME = "easy_transfer_db_record.json";
    private final static String EASY_TRANSFER_SP_FILE_NAME = "easy_transfer_sp.json";
    private final static String EASY_TRANSFER_PICTURE_DB_FILE_NAME = "easy_transfer_db_picture.json";
    private final static String EASY_TRANSFER_PROPERTIES_DB_FILE_NAME = "easy_transfer_db_properties.json";

    private final static int DB_TYPE_NOT_ENCRYPT = 0;
    private final static int DB_TYPE_ENCRYPT = 1;
    private final static int DB_TYPE_FOLDER = 2;
    private final static int DB_TYPE_RECORD = 3;
    private final static int DB_TYPE_PICTURE = 4;
    private final static int DB_TYPE_PROPERTIES = 5;

    private ZipStreamHandler mStreamHandler;
    /**
     * Index 0 holds the total note count and index 1 the encrypted count, as written by
     * setBackUpNotesCount; the getter hands out this same array.
     */
    private int[] mBackUpNotesCount = {0, 0};

    private Context mContext;
    /**
     * Cache from table name to the column names accepted for it, filled lazily by
     * checkColumnExistInDB and cleared when restoreDbData ends.
     */
    private Map<String, List<String>> mDBColumnMap = new HashMap<String, List<String>>();
    /**
     * Computed once per restore, before any row is written, so notes inserted during this restore
     * never change whether incoming default notes are skipped.
     */
    private boolean mDefaultNotesExist = false;
    /**
     * Maps a folder _id from the sender to the local _id it was inserted as or matched to; notes
     * read it to rewrite folderID, and updateDbRecordIntoDbTable writes into it for any table
     * whose row matched an existing one.
     */
    private Map<Integer, Integer> mNoteFolderIDMap = new HashMap<Integer, Integer>();
    /**
     * Maps a sender note _id to its local _id, or to -1 when the note was not written;
     * adjustNotesId uses it to rewrite or drop rows that carry a noteid.
     */
    private Map<Integer, Integer> mNoteIDMap = new HashMap<Integer, Integer>();
    /**
     * Set by cancel and cleared only by prepareRestore; checked between files and again before
     * every row is written.
     */
    private boolean mCancel = false;
    private boolean mRestoreError = false;
    private OnRestoreDatabaseListener mListener;
    /**
     * The DB_TYPE_ value of the file being parsed, read by updateNormalDBTable to tell the
     * listener whether a bill row came from the encrypted file.
     */
    private int mCurDbType;
    private boolean mBillEncrypted;
    /**
     * Every JSON file this class reads, seven in all, removed from the files directory by
     * deleteTempFiles.
     */
    private List<String> mTempFileList = new LinkedList<String>();
    /**
     * Becomes true when at least one bill detail row is inserted, not merely updated, and triggers
     * the bill flags at the end of restoreDbData.
     */
    private boolean mBillDbUpdated = false;

    public int[] getBackUpNotesCount() {
        return mBackUpNotesCount;
    }

    public void setBackUpNotesCount(int total, int encrypted) {
        mBackUpNotesCount[0] = total;
        mBackUpNotesCount[1] = encrypted;
    }

    /**
     * Set Bill Encrypted
     */
    public void setBillEncrypted(boolean encrypted) {
        mBillEncrypted = encrypted;
    }

    public interface OnRestoreDatabaseListener {
        void onRestore(boolean encrypted);
    }

    private static class HandlerInstanceHolder {
        /**
         * Created on the first getInstance call through class initialisation of the holder, and
         * bound to the application context rather than any activity.
         */
        private static EasyShareTransferReceiveHandler sInstance = new EasyShareTransferReceiveHandler(
                NotesApplication.getInstance());
    }

    public static EasyShareTransferReceiveHandler getInstance() {
        return HandlerInstanceHolder.sInstance;
    }

    private EasyShareTransferReceiveHandler(Context context) {
        mTempFileList.add(EASY_TRANSFER_NO_ENCRYPT_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_ENCRYPT_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_FOLDER_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_RECORD_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_PICTURE_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_PROPERTIES_DB_FILE_NAME);
        mTempFileList.add(EASY_TRANSFER_SP_FILE_NAME);
        mContext = context;
        mStreamHandler = new ZipStreamHandler();
    }

    /**
     * Must run before each restore: after a cancel, mCancel stays true, so restoreDbData would
     * skip every file, keep the temp files and return -2.
     */
    public void prepareRestore() {
        mCancel = false;
        mRestoreError = false;
        mBillDbUpdated = false;
    }

    /**
     * Stops both the incoming stream and the database restore; the restore notices it only at its
     * next mCancel check, so rows already written stay.
     */
    public void cancel() {
        mCancel = true;
        mStreamHandler.cancel();
    }

    public void writeFinish() throws Exception {
        mStreamHandler.writeFinish();
    }

    /**
     * Forwards each received chunk unchanged to the stream handler prepared by prepareWriteFiles.
     */
    public void writeFiles(byte[] buffer, int offset, int length) throws Exception {
        mStreamHandler.writeFiles(buffer, offset, length);
    }

    public void prepareWriteFiles() throws Exception {
        mStreamHandler.prepareWrite();
    }

    public static String getReceivedFilePath() {
        return FilePackingUtils.getZipFilePath();
    }

    public static void unPackReceivedFile() {
        unPackReceivedFile(FilePackingUtils.getZipFilePath());
    }

    /**
     * Extracts the received archive at filePath; the restore methods then look for the JSON files
     * by name in the app's files directory.
     */
    public static void unPackReceivedFile(String filePath) {
        FilePackingUtils.unPackMultiFiles(filePath);
    }

    public void restoreSPData() {
        String spFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_SP_FILE_NAME;
        File file = new File(spFilePath);
        // A missing preferences file is not an error: the method returns without setting
        // mRestoreError.
        if (mCancel || !file.exists()) {
            return;
        }

        FileInputStream is = null;
        InputStreamReader inputStreamReader = null;
        JsonReader reader = null;
        try {
            is = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(is, "UTF-8");
            reader = new JsonReader(inputStreamReader);
            if (!EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.BEGIN_ARRAY)) {
                return;
            }
            reader.beginArray();
            JsonToken token = reader.peek();
            // Stopping on END_DOCUMENT as well as END_ARRAY ends the loop on a truncated file, and
            // endArray is then skipped since there is no closing bracket to consume.
            while (token != JsonToken.END_ARRAY && token != JsonToken.END_DOCUMENT) {
                parseSPData(reader);
                token = reader.peek();
            }
            if (token == JsonToken.END_ARRAY) {
                reader.endArray();
            }
        } catch (Exception e) {
            Logger.e(TAG, "<restoreDbData> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            mRestoreError = true;
        } finally {
            StaticUtils.closeQuietly(reader);
            StaticUtils.closeQuietly(inputStreamReader);
            StaticUtils.closeQuietly(is);
        }
    }

    /**
     * Reads one object with the names sp_name, fbe, key, value and type, in any order, and writes
     * that single entry into the named preferences file.
     */
    private void parseSPData(JsonReader reader) throws IOException {
        if (!EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.BEGIN_OBJECT)) {
            return;
        }

        String spName = null;
        // When "fbe" is absent the entry goes through NotesUtils.getPreferences; only an explicit
        // false uses the context's MODE_PRIVATE preferences.
        boolean isFbeSp = true;
        String key = null;
        String value = null;
        int type = -1;

        reader.beginObject();
        JsonToken token = reader.peek();

        while (token != JsonToken.END_OBJECT && token != JsonToken.END_DOCUMENT) {
            if (token == JsonToken.NAME) {
                String name = reader.nextName();
                if ("sp_name".equals(name)) {
                    spName = reader.nextString();
                } else if ("fbe".equals(name)) {
                    isFbeSp = reader.nextBoolean();
                } else if ("key".equals(name)) {
                    key = reader.nextString();
                } else if ("value".equals(name)) {
                    value = reader.nextString();
                } else if ("type".equals(name)) {
                    type = reader.nextInt();
                }
            }
            token = reader.peek();
        }

        SharedPreferences prefs = null;
        if (isFbeSp) {
            prefs = NotesUtils.getPreferences(mContext, spName);
        } else {
            prefs = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        // The value is always read as a string and type picks the conversion: 1 int, 2 boolean, 3
        // string, 4 long. Any other type, including the default -1 when type is absent, writes
        // nothing. For example value "5" with type 1 stores the int 5, while "abc" with type 1
        // throws NumberFormatException, which restoreSPData catches and turns into mRestoreError.
        // Boolean.valueOf gives false for anything but "true" in any case.
        if (value != null) {
            switch (type) {
                case 1:
                    editor.putInt(key, Integer.valueOf(value));
                    break;
                case 2:
                    editor.putBoolean(key, Boolean.valueOf(value));
                    break;
                case 3:
                    editor.putString(key, value);
                    break;
                case 4:
                    editor.putLong(key, Long.valueOf(value));
                    break;
                default:
                    break;
            }
        }
        editor.apply();
    }

    /**
     * The type argument narrows which note files are read: 1 reads only the encrypted notes file,
     * 2 only the non-encrypted one, and any other value reads both. Returns -1 if any file failed,
     * -2 if cancelled without failure, 0 otherwise.
     */
    public int restoreDbData(OnRestoreDatabaseListener listener, int type) {
        mNoteFolderIDMap.clear();
        mNoteIDMap.clear();
        mListener = listener;
        // Queried before the first insert so the answer reflects only notes that were on this
        // device before the transfer.
        mDefaultNotesExist = checkDefaultNotesExist();
        try {
            if (!mCancel) {
                // Folders go first because notes rewrite their folderID through mNoteFolderIDMap,
                // which is filled only while this file is restored.
                String dbFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_FOLDER_DB_FILE_NAME;
                restoreDbDataFromFile(dbFilePath, DB_TYPE_FOLDER);
            }
            if (type != 2 && !mCancel) {
                String dbFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_ENCRYPT_DB_FILE_NAME;
                restoreDbDataFromFile(dbFilePath, DB_TYPE_ENCRYPT);
            }
            if (type != 1 && !mCancel) {
                String dbFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_NO_ENCRYPT_DB_FILE_NAME;
                restoreDbDataFromFile(dbFilePath, DB_TYPE_NOT_ENCRYPT);
            }
            // Recordings, pictures and properties follow the notes because adjustNotesId drops any
            // row whose noteid is not yet in mNoteIDMap.
            if (!mCancel) {
                String dbFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_RECORD_DB_FILE_NAME;
                restoreDbDataFromFile(dbFilePath, DB_TYPE_RECORD);
            }
            if (!mCancel) {
                String dbFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_PICTURE_DB_FILE_NAME;
                restoreDbDataFromFile(dbFilePath, DB_TYPE_PICTURE);
            }
            if (!mCancel) {
                String dbFilePath = mContext.getFilesDir().getPath() + File.separator + EASY_TRANSFER_PROPERTIES_DB_FILE_NAME;
                restoreDbDataFromFile(dbFilePath, DB_TYPE_PROPERTIES);
            }
            if (!mCancel) {
                restoreSPData();
            }
        } catch (Throwable t) {
            Logger.w(TAG, "restoreDbData", t);
            FfpmReporter.reportEvent("10065_12", 2, 1, "10065_12_4", 1,
                    VcdAssistantUtils.getStackTraceString(t));
            mRestoreError = true;
        }

        Logger.d(TAG, "restoreDbData mBillDbUpdated:" + mBillDbUpdated + " isBillClosed:" + BillUtils.isBillAllowed());
        // Bill flags are set only when a bill detail row was newly inserted and bills are allowed;
        // the flag is then cleared so a later restore starts from false.
        if (mBillDbUpdated && BillUtils.isBillAllowed()) {
            BillUtils.setBillDataAdded();
            BillUtils.setBillMigrationGuideShow(mContext, true);
            BillUtils.setBillMigrationSuccessShow(mContext, 0);
            mBillDbUpdated = false;
        }
        // Dropping the listener and caches here means nothing from this restore carries into the
        // next one apart from the cancel and error flags.
        mListener = null;
        mDBColumnMap.clear();
        mNoteFolderIDMap.clear();
        mNoteIDMap.clear();
        StaticUtils.onRestoreFinished(NotesApplication.getInstance());

        // Temp files are kept only for a clean cancel: an error deletes them, a finished restore
        // deletes them, but cancelling with no error leaves them on disk.
        if (mRestoreError || !mCancel) {
            deleteTempFiles();
        }
        // When a failure and a cancel both happened, -1 wins over -2.
        if (mRestoreError) {
            return -1;
        } else if (mCancel) {
            return -2;
        }
        return 0;
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed is left without any
     * report.
     */
    private void deleteTempFiles() {
        for (String fileName : mTempFileList) {
            File file = new File(mContext.getFilesDir().getPath() + File.separator + fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Streams one JSON file, an array of table objects, into the content providers; a failure
     * abandons only the rest of this file, and restoreDbData still goes on to the next one.
     */
    private void restoreDbDataFromFile(String dbFilePath, int dbType) {
        File file = new File(dbFilePath);
        if (mCancel || !file.exists()) {
            return;
        }

        // Set before any row is parsed so updateNormalDBTable can tell which file a bill row came
        // from.
        mCurDbType = dbType;
        FileInputStream is = null;
        InputStreamReader inputStreamReader = null;
        JsonReader reader = null;
        try {
            is = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(is, "UTF-8");
            reader = new JsonReader(inputStreamReader);
            if (!EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.BEGIN_ARRAY)) {
                return;
            }
            reader.beginArray();
            JsonToken token = reader.peek();
            while (token != JsonToken.END_ARRAY && token != JsonToken.END_DOCUMENT) {
                parseDataBaseTable(reader);
                token = reader.peek();
            }
            if (token == JsonToken.END_ARRAY) {
                reader.endArray();
            }
        } catch (Exception e) {
            Logger.e(TAG, "<restoreDbData> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
            FfpmReporter.reportEvent("10065_12", 2, 1, "10065_12_4", 1, VcdAssistantUtils.getStackTraceString(e));
            mRestoreError = true;
        } finally {
            StaticUtils.closeQuietly(reader);
            StaticUtils.closeQuietly(inputStreamReader);
            StaticUtils.closeQuietly(is);
        }
    }

    private void parseDataBaseTable(JsonReader reader) throws IOException {
        if (!EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.BEGIN_OBJECT)) {
            return;
        }

        String uri = null;
        String tableName = null;

        reader.beginObject();
        JsonToken token = reader.peek();
        while (token != JsonToken.END_OBJECT && token != JsonToken.END_DOCUMENT) {
            if (token == JsonToken.NAME) {
                String name = reader.nextName();
                // any name other than "table_name" is the content uri of the following array
                if (!"table_name".equals(name)) {
                    uri = name;
                    Logger.d(TAG, "<parseDataBaseTable> uri:" + name);
                }
            } else if (token == JsonToken.STRING) {
                tableName = reader.nextString();
            } else if (token == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                JsonToken item = reader.peek();
                while (item != JsonToken.END_ARRAY && item != JsonToken.END_DOCUMENT) {
                    // Rows are written only once both table name and uri are known; an array met
                    // before its table name is skipped up to END_ARRAY, and if that skip fails the
                    // method returns without closing the object.
                    if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(uri)) {
                        parseDataBaseTableItem(reader, uri, tableName);
                    } else if (!EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.END_ARRAY)) {
                        return;
                    }
                    item = reader.peek();
                }
                reader.endArray();
                // Both are cleared after each array, so every row array needs its own table name
                // and uri before it.
                tableName = null;
                uri = null;
            } else {
                // Any other token, such as a number or nested object at this level, is consumed
                // without being used.
                EasyShareTransferJsonUtils.nextJsonToken(reader);
            }
            token = reader.peek();
        }
        reader.endObject();
    }

    /**
     * Turns one row object into ContentValues and hands it to updateDbTable before the closing
     * brace is consumed.
     */
    private void parseDataBaseTableItem(JsonReader reader, String uri, String tableName) throws IOException {
        if (!EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.BEGIN_OBJECT)) {
            return;
        }

        String column = null;
        ContentValues contentValues = new ContentValues();

        reader.beginObject();
        JsonToken token = reader.peek();
        // Names and values alternate: a name sets the current column and the next value is paired
        // with it; the loop stops at the first token that is neither, normally END_OBJECT.
        while (token == JsonToken.NAME || EasyShareTransferJsonUtils.isValueJsonToken(token)) {
            if (token == JsonToken.NAME) {
                column = reader.nextName();
            } else {
                Object value = EasyShareTransferJsonUtils.nextJsonToken(reader);
                if (!TextUtils.isEmpty(column)) {
                    // A value is kept only when it is non-null and the column is declared for this
                    // table; values of any type other than String, Integer, Boolean or Long are
                    // dropped.
                    if (value != null && checkColumnExistInDB(tableName, column)) {
                        if (value instanceof String) {
                            contentValues.put(column, (String)value);
                        } else if (value instanceof Integer) {
                            contentValues.put(column, (Integer)value);
                        } else if (value instanceof Boolean) {
                            contentValues.put(column, (Boolean)value);
                        } else if (value instanceof Long) {
                            contentValues.put(column, (Long)value);
                        }
                    }
                    // Clearing the column after each value means a value never pairs with a name
                    // read for an earlier member.
                    column = null;
                }
            }
            token = reader.peek();
        }
        updateDbTable(tableName,  Uri.parse(uri), contentValues);
        reader.endObject();
    }

    private void updateDbTable(String tableName, Uri contentUri, ContentValues contentValues) {
        // A cancel also stops here, so rows still in the current array are parsed but not written.
        if (contentUri == null || contentValues == null || mCancel) {
            return;
        }
        // Rows whose uri does not resolve to a provider in this package are logged and skipped
        // instead of being written.
        if (!isOwnProviderUri(contentUri)) {
            Logger.w(TAG, "<updateDbTable> ignore uri not provided by this package:" + contentUri);
            return;
        }

        Logger.d(TAG, "<updateDbTable> tableName:" + tableName + " id:" + contentValues.getAsInteger("_id"));

        // add data source
        contentValues.put("data_from", "easy_share");
        // Notes need id, folder and default-note handling of their own, so only notestable takes
        // the separate path.
        if ("notestable".equals(tableName)) {
            updateNotesDBTable(contentUri, contentValues);
        } else {
            updateNormalDBTable(tableName, contentUri, contentValues);
        }
    }

    private boolean isOwnProviderUri(Uri uri) {
        String authority = uri.getAuthority();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) || TextUtils.isEmpty(authority)) {
            return false;
        }
        ProviderInfo info = mContext.getPackageManager().resolveContentProvider(authority, 0);
        return info != null && mContext.getPackageName().equals(info.packageName);
    }

    /**
     * Looks for a local row matching the incoming one and, if found, updates it in place and
     * returns true so the caller does not insert a duplicate.
     */
    private boolean updateDbRecordIntoDbTable(String tableName, Uri contentUri, ContentValues contentValues) {
        boolean recordExist = false;
        Cursor c = null;
        String selection = null;
        String[] selectionArgs = null;
        String timeColumnName = null;
        // When both time columns are present, create_time is used.
        if (contentValues.containsKey("create_time")) {
            timeColumnName = "create_time";
        } else if (contentValues.containsKey("createtime")) {
            timeColumnName = "createtime";
        }

        // Folders are matched by name: an incoming folder {_id:5, folder_name:"Work"} meeting a
        // local "Work" with _id 12 records 5 -> 12 and updates row 12.
        if ("notes_folder".equals(tableName)
                && contentValues.containsKey("folder_name")) {
            Object folderName = contentValues.get("folder_name");
            selection = "folder_name=?";
            selectionArgs = new String[] {String.valueOf(folderName)};
            Logger.d(TAG, "updateDbRecordIntoDbTable selection:" + selection + " folderName:" + folderName);
        } else if (!TextUtils.isEmpty(timeColumnName)) {
            // Other tables match on exact equality of the creation time, written as a literal
            // number into the selection.
            selection = timeColumnName + "=" + contentValues.getAsLong(timeColumnName).longValue();
        }
        if (!TextUtils.isEmpty(selection)) {
            try {
                c = mContext.getContentResolver().query(contentUri, new String[] {"_id"}, selection, selectionArgs, null);
                // Only the first matching row is updated, even if several share the same value.
                if (c != null && c.moveToFirst()) {
                    int id = c.getInt(c.getColumnIndex("_id"));
                    mNoteFolderIDMap.put(contentValues.getAsInteger("_id"), id);
                    // _id is removed so the update cannot overwrite the local primary key with the
                    // sender's.
                    contentValues.remove("_id");
                    mContext.getContentResolver().update(contentUri, contentValues, "_id=?", new String[] {String.valueOf(id)});
                    // the record already exists, so it was updated instead of inserted
                    recordExist = true;
                }
            } catch (Exception e) {
                Logger.w(TAG, "updateNormalDBTable", e);
            } finally {
                StaticUtils.closeQuietly(c);
            }
        }
        return recordExist;
    }

    /**
     * Writes a row for any table except notes: rewrites its noteid, fixes storage flags for
     * pictures and recordings, then updates a matching row or inserts a new one.
     */
    private void updateNormalDBTable(String tableName, Uri contentUri, ContentValues contentValues) {
        boolean isBillDetail = "notes_bill_detail".equals(tableName);

        // Read before any change, so a newly inserted folder can be mapped from the sender's _id
        // to its local one.
        Integer folderID = contentValues.getAsInteger("_id");
        // A row tied to a note that was skipped or never restored is dropped here, before any
        // query or insert.
        if(!adjustNotesId(contentValues)){
            return;
        }// Ensure that the insert of picture table, recording table is correct.
        if ("notes_picture".equals(tableName)
                || "notes_record".equals(tableName)) {
            contentValues =  adjustScopedStorage(contentValues);
        }
        boolean recordExist = updateDbRecordIntoDbTable(tableName, contentUri, contentValues);
        // do not insert if record exists
        if (!recordExist) {
            // _id is dropped so the provider assigns a fresh local id.
            contentValues.remove("_id");
            Uri uri = mContext.getContentResolver().insert(contentUri, contentValues);
            if ("notes_folder".equals(tableName)) {
                // The new id is taken from the last path segment of the returned uri, and is
                // mapped only when it is not negative.
                int id = (int)ContentUris.parseId(uri);
                if (id >= 0) {
                    mNoteFolderIDMap.put(folderID, id);
                }
            } else if (isBillDetail) { // restore Bill DB record
                if (!mBillDbUpdated) {
                    mBillDbUpdated = true;
                }
            }
        }

        // The listener is told about every bill row that reaches this point, whether it was
        // updated or inserted.
        if (isBillDetail && mListener != null) {
            mListener.onRestore(DB_TYPE_ENCRYPT == mCurDbType);
        }
    }

    /**
     * Need to deal with the conditions referencing NOTES ID.
     */
    private boolean adjustNotesId(ContentValues contentValues) {
        // For example a picture row with noteid 7, where note 7 was inserted locally as 42, is
        // rewritten to noteid 42; a noteid mapped to -1, or not mapped at all, makes the caller
        // drop the row.
        if (contentValues.containsKey("noteid")) {
            int notesId = contentValues.getAsInteger("noteid");
            if (!mNoteIDMap.containsKey(notesId)) {
                return false;
            }
            int noteIdMapValue = mNoteIDMap.get(notesId);
            if (noteIdMapValue < 0) {
                return false;
            }
            contentValues.put("noteid", noteIdMapValue);
        }
        return true;
    }
    /**
     * Sets scoped_storage to 1 only when scoped storage is in use and the named file is already in
     * the private picture or recording directory; every other case stores 0.
     */
    private ContentValues adjustScopedStorage(ContentValues contentValues) {
        NotesApplication application = NotesApplication.getInstance();
        int isInSharedStorage = 0;
        String targetFilePath = null;
        String fileName = null;
        if (ScopedStorageUtils.isUseScopedStorage(application)) {
            // A file found in the private directory is marked as scoped storage.
            FileUtils2 manager= FileUtils2.getInstance(application);
            // A row with a picture column is treated as a picture even if it also carries
            // recordname.
            if (contentValues.containsKey("picture")) { // picture
                fileName = contentValues.getAsString("picture");
                String dirPath = manager.getSpecPicFilePath(true);
                targetFilePath = dirPath + "/" + fileName;
            } else if (contentValues.containsKey("recordname")) {// recording
                fileName = contentValues.getAsString("recordname");
                String dirPath = manager.getSpecRecFilePath(true);
                targetFilePath = dirPath + "/" + fileName;
            }

            if (!TextUtils.isEmpty(targetFilePath)) {
                if (ScopedStorageUtils.fileExists(targetFilePath)) {
                    isInSharedStorage = 1;
                } else { // File missing from the private directory: mark the storage transfer as unfinished.
                    Logger.d(TAG, "<adjustScopedStorage> there are no files in the private directory! fileName: " + fileName);
                    // A missing file also marks the storage transfer as unfinished, so the move
                    // into private storage is still pending afterwards.
                    ScopedStorageUtils.setStorageTransferFinish(application, false);
                }
            }
        }

        contentValues.put("scoped_storage", isInSharedStorage);
        return contentValues;
    }
    /**
     * Uses "createtime" as the identity: a note with the same createtime in the Note DB is updated,
     * otherwise a new record is inserted.
     * A default note is skipped when default notes already exist in the DB.
     */
    private void updateNotesDBTable(Uri contentUri, ContentValues contentValues) {
        // Notes are written with isEncrypted forced to 0, a remapped folderID and no _id; the
        // sender's id is mapped to the local one, or to -1 when the note is not written.
        boolean isDefaultNote = false;
        if (contentValues.containsKey("is_default")) {
            isDefaultNote = (1== contentValues.getAsInteger("is_default"));
        }
        Logger.d(TAG, "updateNotesDBTable isDefaultNote:" + isDefaultNote + " mDefaultNotesExist:" + mDefaultNotesExist);
        boolean encryptedNote = false;
        if (contentValues.containsKey("isEncrypted")) {
            // The original encryption flag is kept only to tell the listener which kind of note
            // was restored.
            encryptedNote = (1 == contentValues.getAsInteger("isEncrypted"));
            // store the received note unencrypted
            contentValues.put("isEncrypted", 0);
        }

        // The sender's id is kept for mNoteIDMap before _id is removed from the values written.
        Integer noteId = contentValues.getAsInteger("_id");
        int id = -1;
        contentValues.remove("_id");
        if (contentValues.containsKey("folderID")) {
            Integer folderId = contentValues.getAsInteger("folderID");
            // A folderID with no entry in the map is written unchanged.
            if (mNoteFolderIDMap.containsKey(folderId)) {
                contentValues.put("folderID", mNoteFolderIDMap.get(folderId));
            }
        }

        // it is possible to insert the original data, if it has not default notes existent or it is not default notes
        if (!isDefaultNote || !mDefaultNotesExist) {
            // An existing note with the same createtime is updated in place, otherwise the note is
            // inserted; e.g. createtime 1000 matching local _id 30 updates row 30 and maps the
            // sender's id to 30.
            long createTime = contentValues.getAsLong("createtime");

            Cursor c = null;
            try {
                c = mContext.getContentResolver().query(contentUri, new String[] {"_id"},
                        "createtime=?", new String[] {String.valueOf(createTime)}, null);
                if (c != null && c.moveToFirst()) {
                    long noteIdDb = c.getLong(c.getColumnIndex("_id"));
                    mContext.getContentResolver().update(contentUri, contentValues, "_id=?", new String[] {String.valueOf(noteIdDb)});
                    id = (int)noteIdDb;
                } else {
                    Uri uri = mContext.getContentResolver().insert(contentUri, contentValues);
                    id = (int) ContentUris.parseId(uri);
                }
            } finally {
                StaticUtils.closeQuietly(c);
            }
        }
        // When a default note is skipped, id stays -1, so later pictures, recordings and
        // properties pointing at it are dropped by adjustNotesId.
        mNoteIDMap.put(noteId, id);
        // Called for every note, including skipped default notes.
        if (mListener != null) {
            mListener.onRestore(encryptedNote);
        }
    }

    /**
     * True when at least one note has is_default 1 and dirty below 2; a query failure counts as no
     * default notes.
     */
    private boolean checkDefaultNotesExist() {
        boolean exist = false;
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[] {"count(_id)"},
                    "dirty<? AND is_default=?" ,
                    new String[] {String.valueOf(2),String.valueOf(1)}, null);
            if (c != null && c.moveToFirst()) {
                Logger.d(TAG, "checkDefaultNotesExist count:" + c.getInt(0));
                if (c.getInt(0) > 0) {
                    exist = true;
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "checkDefaultNotesExist", e);
        } finally {
            StaticUtils.closeQuietly(c);
        }
        return exist;
    }

    /**
     * Check whether the column name is included in the "xxxxxColumns", "xxxxx" means such as Note, Picture, Record, etc.
     */
    private boolean checkColumnExistInDB(String tableName, String column) {
        // Answers from the per-table cache, building it on first use by reading the column-name
        // constants of the contract classes.
        List<String> columns = mDBColumnMap.get(tableName);
        if (columns == null) {
            columns = new ArrayList<String>();
            // The list is cached before it is filled, so an unknown table caches an empty list and
            // every later lookup for it also returns false.
            mDBColumnMap.put(tableName, columns);

            List<Class<?>> clzs = new ArrayList<Class<?>>();
            if ("notestable".equals(tableName)) {
                clzs.add(VivoNotesContract.Note.class);
            } else if ("notes_picture".equals(tableName)) {
                clzs.add(VivoNotesContract.Picture.class);
            } else if ("notes_folder".equals(tableName)) {
                clzs.add(VivoNotesContract.Folder.class);
            } else if ("notes_record".equals(tableName)) {
                clzs.add(VivoNotesContract.Record.class);
            } else if ("notes_bill_detail".equals(tableName)) {
                // Bill detail rows accept the columns of all six bill contract classes combined.
                clzs.add(VivoNotesContract.BillDetail.class);
                clzs.add(VivoNotesContract.BillEvent.class);
                clzs.add(VivoNotesContract.BillContent.class);
                clzs.add(VivoNotesContract.BillCard.class);
                clzs.add(VivoNotesContract.BillDataSource.class);
                clzs.add(VivoNotesContract.BillCurrency.class);
            } else if ("properties".equals(tableName)) {
                clzs.add(PropertyUtils.PropertiesColumns.class);
            } else {
                Logger.d(TAG, "checkColumnExistInDB no such table !tableName:" + tableName);
                return false;
            }

            for (Class<?> clz : clzs) {
                Field[] fields = clz.getDeclaredFields();
                for (Field field : fields) {
                    try {
                        // Only String fields are read, each as a static value naming one column;
                        // fields of any other type are ignored.
                        if(field.getType()==String.class){
                            String value = (String)field.get(null);
                            columns.add(value);
                        }
                    } catch (IllegalAccessException e) {
                        Logger.w(TAG, "checkColumnExistInDB error", e);
                    }
                }
            }
        }
        return columns.contains(column);
    }
}

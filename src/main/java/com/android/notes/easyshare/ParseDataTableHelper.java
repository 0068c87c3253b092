/*
 * Restores note database rows from a JSON file received over a transfer. restoreDbDataFromFile
 * records the path, deletes files whose names are on a fixed list, and walks a top-level array of
 * table objects. parseDataBaseTable pairs each array under a content-URI key with the preceding
 * table_name string, and parseDataBaseTableItem turns each array element into ContentValues
 * coerced by the table's column types. updateDbTable then writes rows only for the resources and
 * file_storage_configuration tables, through insertDb and updateDb. The path held in mJsonDatePath
 * is shared state that lets the table parser delete the source file afterwards.
 */
package com.android.notes.easyshare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.db.NotesDatabaseHelper;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.GuidGenerator;
import com.android.notes.utils.DisplayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

public class ParseDataTableHelper {
    private static final String TAG = "ParseDataTableHelper";

    /**
     * Set by restoreDbDataFromFile before any parsing and read by deleteUnKnowJsonDate, so that
     * method acts on the file currently being restored.
     */
    private String mJsonDatePath;

    /**
     * Table names allowed to reach updateDbTable; a table object whose last string value is one of
     * them also causes the source file to be deleted.
     */
    private final String[] mTableNames = new String[]{"notestable",
            "notes_picture", "notes_folder",
            "notes_record", "notes_clear",
            "notes_todo", "notes_label",
            "memo_todo", "memo_todo",
            "notes_document", "resources",
            "file_storage_configuration"};

    /**
     * File names that restoreDbDataFromFile deletes without reading; the match is on the bare file
     * name, not the full path.
     */
    private final String[] mNoNeedParsePaths = new String[]{
            "easy_transfer_db_no_encrypted.json",
            "easy_transfer_db_encrypted.json",
            "easy_transfer_db_folder.json",
            "easy_transfer_db_record.json",
            "easy_transfer_db_picture.json",
            "easy_transfer_db_properties.json",
            "easy_transfer_sp.json",
            "easy_transfer_db_todo.json",
            "easy_transfer_db_label.json",
            "easy_transfer_db_handwritten_encrypted.json",
            "easy_transfer_db_handwritten_no_encrypted.json"
    };

    /**
     * Deletes the file at mJsonDatePath if it exists; the delete result and any exception are only
     * logged, so a failed delete leaves the file and does not stop the restore.
     */
    private void deleteUnKnowJsonDate() {
        File jsonFile = new File(mJsonDatePath);
        if (jsonFile.exists()) {
            try {
                boolean fileDelete = jsonFile.delete();
                LogUtils2.i(TAG, "deleteUnKnowJsonDate file delete " + fileDelete);
            } catch (Exception e) {
                LogUtils2.i(TAG, "json file delete failure");
            }
        }
    }

    /**
     * Reads one table object such as {"table_name": "resources", "<uri>": [ {...}, {...} ]}. A
     * name other than table_name becomes the content URI, a string value becomes the table name,
     * and each following array is parsed row by row with that pair. Both are cleared after each
     * array, so every array needs its own preceding table_name and URI key.
     */
    private void parseDataBaseTable(JsonReader reader) {
        if (!EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.BEGIN_OBJECT)) {
            return;
        }
        try {
            reader.beginObject();
            JsonToken token = reader.peek();
            String valueOfBean = null;
            String contentUri = null;

            String tableName = null;
            // Stopping at END_DOCUMENT as well as END_OBJECT ends the loop on a truncated object;
            // an exception inside also ends it and is reported, not rethrown.
            while (token != JsonToken.END_OBJECT && token != JsonToken.END_DOCUMENT) {
                try {
                    if (token == JsonToken.NAME) {
                        String keyOfBean = reader.nextName();
                        if (!"table_name".equals(keyOfBean)) {
                            contentUri = keyOfBean;
                        }
                    } else if (token == JsonToken.STRING) {
                        valueOfBean = reader.nextString();
                        tableName = valueOfBean;
                    } else if (token == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        JsonToken arrayItem = reader.peek();
                        while (arrayItem != JsonToken.END_ARRAY && arrayItem != JsonToken.END_DOCUMENT) {
                            // Without both a table name and a URI the rows cannot be routed, so
                            // the helper is asked to skip to the array end; if it reports failure
                            // the whole object is abandoned without endObject.
                            if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(contentUri)) {
                                if (!EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.END_ARRAY)) {
                                    return;
                                }
                            } else {
                                parseDataBaseTableItem(reader, tableName, contentUri);
                            }
                            arrayItem = reader.peek();
                        }
                        reader.endArray();
                        contentUri = null;
                        tableName = null;
                    } else {
                        // Any other token at object level, such as a number or boolean, is
                        // consumed and ignored so that peek moves on.
                        EasyShareTransferJsonUtils.nextJsonToken(reader);
                    }
                    token = reader.peek();
                } catch (Exception e) {
                    EasyShareTransferJsonUtils.reportReceiveException(e, "parseDataBaseTable 1");
                    break;
                }
            }
            reader.endObject();

            // valueOfBean holds the last string read in the object and is never reset, so for an
            // object whose table_name is, for example, resources, the file at mJsonDatePath is
            // deleted once the object is finished.
            if (Arrays.asList(mTableNames).contains(valueOfBean)) {
                deleteUnKnowJsonDate();//删除文件
            }
        } catch (Exception e) {
            EasyShareTransferJsonUtils.reportReceiveException(e, "parseDataBaseTable 2");
        }
    }

    /**
     * Builds one row from a JSON object of column names to values and hands it to updateDbTable.
     * With an empty type map every value keeps its JSON type; a key missing from a non-empty map
     * is skipped; otherwise numbers are read as int, double or long and strings as text or bytes
     * by the declared type. Values whose JSON kind does not fit the column type fall back to
     * putObject.
     */
    private void parseDataBaseTableItem(JsonReader reader, String tableName, String url) {
        if (!EasyShareTransferJsonUtils.skipToTargetToken(reader, JsonToken.BEGIN_OBJECT)) {
            return;
        }
        try {
            reader.beginObject();
            Map<String, String> columns = NoteDBHelper.getInstance(NotesBaseApplication.getInstance()).getColumnTypes(tableName);
            // bill details take their column types from the detail view
            if (VivoNotesContract.BillDetail.CONTENT_URI.toString().equals(url)) {
                columns = NotesDatabaseHelper.getInstance(NotesBaseApplication.getInstance()).getTableColumns("view_detail");
            }

            ContentValues values = new ContentValues();
            String key = null;
            JsonToken token = reader.peek();
            // The loop runs while the token is a name or, per isValueJsonToken, a value; at
            // END_OBJECT it stops and endObject closes the row.
            while (token == JsonToken.NAME || EasyShareTransferJsonUtils.isValueJsonToken(token)) {
                try {
                    if (token == JsonToken.NAME) {
                        key = reader.nextName();
                    } else {
                        JsonToken value = reader.peek();
                        // key is the most recent name read, so each value is typed by the column
                        // it follows.
                        String columnType = columns.get(key);
                        if (columns.size() == 0) {
                            // no column types known, store the value as it was read
                            putObject(key, reader, values);
                        } else if (columnType != null) {
                            switch (columnType) {
                                case "BOOLEAN":
                                case "INTEGER":
                                    if (value == JsonToken.NUMBER) {
                                        values.put(key, EasyShareTransferJsonUtils.safeInt(reader));
                                    } else {
                                        putObject(key, reader, values);
                                    }
                                    break;
                                case "FLOAT":
                                case "DOUBLE": {
                                    if (value == JsonToken.NUMBER) {
                                        values.put(key, EasyShareTransferJsonUtils.safeDouble(reader));
                                    } else {
                                        putObject(key, reader, values);
                                    }
                                    break;
                                }
                                case "LONG":
                                case "SHORT": {
                                    if (value == JsonToken.NUMBER) {
                                        values.put(key, EasyShareTransferJsonUtils.safeLong(reader));
                                    } else {
                                        putObject(key, reader, values);
                                    }
                                    break;
                                }
                                case "BLOB": {
                                    if (value == JsonToken.STRING) {
                                        String str = reader.nextString();
                                        // Text such as "null" or "NULL" becomes a SQL null; any
                                        // other string is stored as its bytes in the platform
                                        // default charset, not decoded.
                                        if (str == null || "null".equalsIgnoreCase(str)) {
                                            values.put(key, (String) null);
                                        } else {
                                            values.put(key, str.getBytes());
                                        }
                                    } else {
                                        putObject(key, reader, values);
                                    }
                                    break;
                                }
                                case "TEXT":
                                default:
                                    try {
                                        // Android's JsonReader returns a number's text from
                                        // nextString, so numeric values land in text columns as
                                        // strings; a boolean or null makes it throw without
                                        // consuming the token, and putObject then reads it.
                                        values.put(key, reader.nextString());
                                    } catch (Exception stringEx) {
                                        putObject(key, reader, values);
                                    }
                                    break;
                            }
                        } else {
                            // skip column if current table has no such column
                            EasyShareTransferJsonUtils.nextJsonToken(reader);
                            LogUtils2.i(TAG, "<parseDataBaseTableItem> skipColumn " + key);
                        }
                    }
                    token = reader.peek();
                } catch (Exception e) {
                    // After a token fails the loop stops; the row is still written if endObject
                    // succeeds, otherwise the outer catch drops it.
                    EasyShareTransferJsonUtils.reportReceiveException(e, "<parseDataBaseTableItem> token parse exception");
                    break;
                }
            }
            reader.endObject();
            Uri uri = Uri.parse(url);
            // Only rows from tables in mTableNames reach updateDbTable, which itself writes only
            // resources and file_storage_configuration rows.
            if (Arrays.asList(mTableNames).contains(tableName)) {
                updateDbTable(tableName, uri, values);
            }
            LogUtils2.i(TAG, "<parseDataBaseTableItem> updateDBTable :" + tableName);
        } catch (Exception e) {
            EasyShareTransferJsonUtils.reportReceiveException(e, "<parseDataBaseTableItem> parse exception");
        }
    }

    /**
     * Marks each row with data_from = easy_share before routing it; resources rows get a derived
     * resource_type and are upserted by guid, file_storage_configuration rows are inserted only
     * when their type is new, and other table names are not written.
     */
    private void updateDbTable(String tableName, Uri contentUri, ContentValues contentValues) {
        if (contentUri == null || contentValues == null) {
            return;
        }
        contentValues.put("data_from", "easy_share");
        if ("resources".equals(tableName)) {
            dealWithInsertDbData(tableName, contentValues);
            updateResourceTable(contentUri, contentValues);
        } else if ("file_storage_configuration".equals(tableName)) {
            updateResourceTypeTable(contentUri, contentValues);
        }
    }

    /**
     * Upserts a resources row keyed by guid, but only when the URI equals Resources.CONTENT_URI.
     */
    private void updateResourceTable(Uri contentUri, ContentValues contentValues) {
        if (contentValues == null || !VivoNotesContract.Resources.CONTENT_URI.equals(contentUri)) {
            LogUtils2.i(TAG, "<updateHandwrittenResourceTable> values null OR not resources row: " + contentUri);
            return;
        }

        // The _id read from the file is dropped so the local provider assigns one instead of
        // reusing that value.
        if (contentValues.containsKey("_id")) {
            contentValues.remove("_id");
        }

        String guid = null;
        if (contentValues.containsKey("guid")) {
            guid = contentValues.getAsString("guid");
        }

        // A row with no guid cannot be matched to an existing one, so it gets a fresh guid and is
        // always inserted.
        if (TextUtils.isEmpty(guid)) {
            String generatedGuid = GuidGenerator.generate();
            contentValues.put("guid", generatedGuid);
            insertDb(contentUri, contentValues);
            return;
        }

        String[] selectionArgs = new String[]{guid};
        Context context = NotesBaseApplication.getInstance();
        // An existing row with the same guid is updated in place, otherwise the row is inserted;
        // query or write failures are logged and the row is skipped.
        try (Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{"_id"}, "guid=?", selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                updateDb(contentUri, contentValues, "guid=?", selectionArgs);
            } else {
                insertDb(contentUri, contentValues);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "<updateHandwrittenResourceTable> run exception", e);
        }
    }

    /**
     * Inserts a file_storage_configuration row only when no row with the same resource_type
     * exists; a missing resource_type counts as 0, and a row with type 3 is looked up with
     * selection resource_type=? and argument "3".
     */
    private void updateResourceTypeTable(Uri contentUri, ContentValues contentValues) {
        int type = 0;
        if (contentValues.getAsInteger("resource_type") != null) {
            type = contentValues.getAsInteger("resource_type");
        }
        String[] selectionArgs = new String[]{String.valueOf(type)};
        if (contentValues.containsKey("_id")) {
            contentValues.remove("_id");
        }
        Context context = NotesBaseApplication.getInstance();
        try (Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{"_id"}, "resource_type=?", selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // a row of this resource type already exists and is kept
            } else {
                insertDb(contentUri, contentValues);
            }
        } catch (Exception e) {
            LogUtils2.e(TAG, "<updateHandwrittenResourceTable> run exception", e);
        }
    }

    /**
     * Fills in resource_type for a resources row that lacks one, guessing from the name's prefix
     * or extension: 7 for video, 6 for audio, 8 for documents.
     */
    private void dealWithInsertDbData(String tableName, ContentValues values) {
        if ("resources".equals(tableName)) {
            Integer type = null;
            if (values.containsKey("resource_type")) {
                type = values.getAsInteger("resource_type");
            }
            if (type == null) {
                String name = values.getAsString("name");
                // Examples: "clip.mp4" gives suffix "mp4" and type 7, "song.mp3" gives type 6,
                // "report.pdf" gives type 8. With no dot, lastIndexOf gives -1, so i is 0 and the
                // whole name is the suffix. A name ending in "." leaves the suffix empty.
                int i = name.lastIndexOf(".") + 1;
                String nameSuffix = "";
                if (i < name.length()) {
                    nameSuffix = name.substring(i);
                }

                // Checks run in this order and the suffix match is case sensitive, so
                // "VIDEO_clip.mp3" gives 7, while "clip.MP4" matches no list, leaving type null
                // and storing a null resource_type.
                if (name.contains("VIDEO_") || nameSuffix.matches("(mp4|3gp|3gpp|mov|k3g|acc|avi|wmv|ts|mkv|flv|webm|f4v|rmvb)")) {
                    type = 7;
                } else if (name.contains("AUDIO_") || nameSuffix.matches("(mp3|flac|ape|wav|m4a|mid|aac|ogg|opus|qcq|mmf|gsm|dff|pmd|smf|xmf|mp2|mp1|wma|dsf|mpga|awb|midi|dsd|amr|vms|sns|svs|cue|vts)")) {
                    type = 6;
                } else if (name.contains("DOC_") || nameSuffix.matches("(doc|docx|pdf|xlsx)") || nameSuffix.equals("xlsx")) {
                    type = 8;
                }
                values.put("resource_type", type);
            }
        }
    }

    /**
     * Inserts through the application's ContentResolver and returns the URI the provider gives
     * back.
     */
    public Uri insertDb(Uri uri, ContentValues values) {
        Context context = NotesBaseApplication.getInstance().getApplicationContext();
        Uri ret = context.getContentResolver().insert(uri, values);
        LogUtils2.i(TAG, uri + " insert date");
        return ret;
    }

    /**
     * Consumes the next value through nextJsonToken and stores it with the ContentValues overload
     * for its Java type; null becomes putNull, and any other type is only logged, leaving the key
     * unset though the token is already consumed.
     */
    public void putObject(String key, JsonReader reader, ContentValues values) {
        Object value = EasyShareTransferJsonUtils.nextJsonToken(reader);
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof String) {
            values.put(key, (String) value);
        } else if (value instanceof Byte) {
            values.put(key, (Byte) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value);
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else {
            LogUtils2.w(TAG, "Unsupported key: " + key + ", type " + value.getClass());
        }
    }

    /**
     * Restores rows from one JSON file whose top level is an array of table objects. The path is
     * stored first because parsing may delete the file through deleteUnKnowJsonDate; errors are
     * logged, not thrown, and the reader and streams are closed innermost first.
     */
    public void restoreDbDataFromFile(String path) {
        mJsonDatePath = path;
        File file = new File(path);
        LogUtils2.i(TAG, "<restoreDbDataFromFile> path: " + path);
        boolean fileExists = file.exists();
        if (!fileExists) {
            LogUtils2.i(TAG, "<restoreDbDataFromFile> mCancel || !file.exists() , fileExists: " + fileExists + ", path =" + path);
            return;
        }

        if (Arrays.asList(mNoNeedParsePaths).contains(file.getName())) {
            LogUtils2.i(TAG, "<restoreDbDataFromFile> do not parse path =" + path + ", and delete ," + "delete result " + file.delete());
            return;
        }


        InputStreamReader inputStreamReader = null;
        FileInputStream fileInputStream = null;
        JsonReader jsonReader = null;
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
            jsonReader = new JsonReader(inputStreamReader);

            if (EasyShareTransferJsonUtils.skipToTargetToken(jsonReader, JsonToken.BEGIN_ARRAY)) {

                jsonReader.beginArray();
                JsonToken tableItem = jsonReader.peek();
                while (tableItem != JsonToken.END_ARRAY && tableItem != JsonToken.END_DOCUMENT) {
                    parseDataBaseTable(jsonReader);
                    tableItem = jsonReader.peek();
                }

                // At END_DOCUMENT the array was never closed, so endArray is skipped.
                if (tableItem == JsonToken.END_ARRAY) {
                    jsonReader.endArray();
                }
            }
        } catch (Exception e) {
            LogUtils2.w(TAG, "restoreDbDataFromFile "+" exception = " + e);
        } finally {
            DisplayUtils.closeCloseable(jsonReader);
            DisplayUtils.closeCloseable(inputStreamReader);
            DisplayUtils.closeCloseable(fileInputStream);
            LogUtils2.i(TAG, "restoreDbDataFromFile  ");
        }
    }

    public int updateDb(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Context context = NotesBaseApplication.getInstance().getApplicationContext();
        int count = context.getContentResolver().update(uri, values, selection, selectionArgs);
        LogUtils2.i(TAG, uri + "update date");
        return count;
    }
}

/*
 * Stores one received row by reading the file as UTF-8 JSON and turning its fields into column
 * values. It then inserts them through the content resolver into the to-do or the note table and
 * reports the new id. Read or parse failures end with ERROR_READ, and a refused insert ends with
 * ERROR_STORE.
 */
package processors;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * Type 0: the file holds one row as a JSON object of column values; extra names its table
 * ("todo" for a to-do, else a note). The row is inserted under a new id; the result is that id.
 */
public class TextNoteProcessor implements NoteProcessor {
    private static final String TAG = "XSpace_TextNoteProcessor";
    public static final String TABLE_TODO = "todo";

    @Override
    public void process(String key, String path, String extra, int version, TransferResultListener listener) {
        ContentValues values;
        try {
            // The whole file is read into memory before parsing.
            String json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            values = toValues(new JSONObject(json));
        } catch (IOException | JSONException e) {
            LogUtils2.error(TAG, "read " + key + " failed: " + e);
            listener.onFail(ERROR_READ, String.valueOf(e.getMessage()), extra);
            return;
        }
        Uri table = TABLE_TODO.equals(extra) ? VivoNotesContract.ToDo.CONTENT_URI : VivoNotesContract.Note.CONTENT_URI;
        ContentResolver resolver = ApplicationUtils.getApplication().getContentResolver();
        Uri inserted = resolver.insert(table, values);
        if (inserted == null) {
            listener.onFail(ERROR_STORE, "insert failed", extra);
            return;
        }
        // For a returned URI ending in /42 this gives "42"; when there is no last segment, the
        // full URI text is reported instead.
        String id = inserted.getLastPathSegment();
        listener.onSuccess(TextUtils.isEmpty(id) ? inserted.toString() : id);
    }

    /** The row's columns; its own id is dropped, the receiving table gives a new one. */
    static ContentValues toValues(JSONObject row) throws JSONException {
        ContentValues values = new ContentValues();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String column = keys.next();
            // The same id column name is skipped for both tables, so the insert assigns a fresh
            // id.
            if (VivoNotesContract.Note._ID.equals(column)) {
                continue;
            }
            Object value = row.get(column);
            // The JSON null sentinel becomes an SQL NULL, not the text "null".
            if (value == JSONObject.NULL) {
                values.putNull(column);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value instanceof Boolean) {
                // Booleans are stored as 1 or 0.
                values.put(column, ((Boolean) value) ? 1 : 0);
            } else {
                // Strings and any nested object or array are stored as their JSON text.
                values.put(column, value.toString());
            }
        }
        return values;
    }
}

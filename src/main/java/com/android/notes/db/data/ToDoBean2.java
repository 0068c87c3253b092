package com.android.notes.db.data;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the to-do table (VivoNotesContract.ToDo) with all its column values, as read from a
 * cursor.
 */
public class ToDoBean2 {
    private final ContentValues values = new ContentValues();

    /** The cursor's current row; blob columns are left out. */
    public static ToDoBean2 fromCursor(Cursor cursor) {
        ToDoBean2 bean = new ToDoBean2();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    bean.values.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    bean.values.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    bean.values.put(column, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    bean.values.putNull(column);
                    break;
                default:
                    break;
            }
        }
        return bean;
    }

    public long getId() {
        Long id = values.getAsLong("_id");
        return id == null ? -1 : id;
    }

    public void setId(long id) {
        values.put("_id", id);
    }

    public String getGuid() {
        return values.getAsString("guid");
    }

    public String getAuid() {
        return values.getAsString("auid");
    }

    public int getDirty() {
        Integer dirty = values.getAsInteger("dirty");
        return dirty == null ? 0 : dirty;
    }

    /** The to-do table has no update_time: its modification time is modified_time. */
    public long getUpdateTime() {
        Long time = values.getAsLong("modified_time");
        return time == null ? 0 : time;
    }

    /** The to-do table has no sync version column; a value is kept only for a row that has one. */
    public String getSyncVersion() {
        return values.getAsString("sync_version");
    }

    public void setGuid(String guid) {
        values.put("guid", guid);
    }

    public void setDirty(int dirty) {
        values.put("dirty", dirty);
    }

    public void setUpdateSequenceNum(long updateSequenceNum) {
        values.put("update_sequence_num", updateSequenceNum);
    }

    public void setSyncVersion(String syncVersion) {
        if (values.containsKey("sync_version")) {
            values.put("sync_version", syncVersion);
        }
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    /** The column values as a JSON object (null values as JSON null). */
    public JSONObject toJson() throws JSONException {
        JSONObject row = new JSONObject();
        for (String column : values.keySet()) {
            Object value = values.get(column);
            row.put(column, value == null ? JSONObject.NULL : value);
        }
        return row;
    }
}

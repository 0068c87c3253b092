package com.android.notes.db.data;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of a notes table with all its column values, as read from a cursor. A setter writes a
 * column only when the row was read with it: the tables of this database lack some of the sync
 * columns (sync version, origin, merge state), and an update must name only columns the table has.
 */
abstract class RowData {
    final ContentValues values = new ContentValues();

    /** The cursor's current row; blob columns are left out. */
    void read(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(column, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(column);
                    break;
                default:
                    break;
            }
        }
    }

    String getString(String column) {
        return values.getAsString(column);
    }

    long getLong(String column, long defaultValue) {
        Long value = values.getAsLong(column);
        return value == null ? defaultValue : value;
    }

    int getInt(String column, int defaultValue) {
        Integer value = values.getAsInteger(column);
        return value == null ? defaultValue : value;
    }

    void set(String column, String value) {
        if (values.containsKey(column)) {
            values.put(column, value);
        }
    }

    void set(String column, long value) {
        if (values.containsKey(column)) {
            values.put(column, value);
        }
    }

    /** The cloud guid of the row, and the account it was synced under; every notes table has both. */
    public String getGuid() {
        return getString("guid");
    }

    public String getAuid() {
        return getString("auid");
    }

    public long getId() {
        return getLong("_id", -1);
    }

    public void setId(long id) {
        values.put("_id", id);
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }
}

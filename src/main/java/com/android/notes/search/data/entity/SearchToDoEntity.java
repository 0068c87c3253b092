/*
 * Wraps a to-do row as a selectable search item of type 1, filled from a cursor whose columns
 * follow PROJECTION. It is built either from a cursor already on a row or by querying one row by
 * id. The database _id is kept as rowId and also serves as the select id. The selection flag is a
 * Boolean that stays null until setSelect is called.
 */
package com.android.notes.search.data.entity;

import android.database.Cursor;

import com.android.notes.NotesBaseApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.todo.entity.ToDoBean;

import dc.SelectableSourceEntity;


public class SearchToDoEntity extends ToDoBean implements SelectableSourceEntity {
    /**
     * initByCursor reads columns by index, so the order here is binding: reordering or inserting
     * an entry needs the matching index change there. For example, "_id" at index 10 fills rowId.
     */
    public static final String[] PROJECTION = {
            "content",
            "type",
            "background_color",
            "item_order",
            "symbol_info",
            "modified_time",
            "notice_time",
            "notice_type",
            "guid",
            "update_sequence_num",
            "_id",
            "alarm_repeat_rule",
            "created_time",
    };
    // 在数据库中存放的id
    private long rowId;
    // 是否被选中
    private Boolean selected;

    /**
     * The cursor must already be positioned on a row with PROJECTION's column order. It is neither
     * moved nor closed here, so the caller keeps ownership.
     */
    public SearchToDoEntity(Cursor cursor) {
        initByCursor(cursor);
    }

    /**
     * Follows the same pattern as the note lookup: it reads the first row and closes the cursor in
     * finally. A null cursor or an empty result throws NullPointerException.
     */
    public SearchToDoEntity(long idL) {
        Cursor cursor = null;
        try {
            // Turns the long id into its decimal string for the quoted selection.
            String idS = Long.valueOf(idL).toString();
            String selection = "( _id = " + "'" + idS + "')";
            cursor = NotesBaseApplication.getInstance().getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI,
                    PROJECTION, selection,
                    null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToNext();
                initByCursor(cursor);
            } else {
                throw new NullPointerException("cursor == null or not find file ");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // 列序号与 PROJECTION 中的顺序一致
    private void initByCursor(Cursor c) {
        content = c.getString(0);
        type = c.getInt(1);
        colorKey = c.getString(2);
        order = c.getDouble(3);
        symbolInfo = c.getInt(4);
        modifiedTime = c.getLong(5);
        // notice_time and notice_type fill the reminder fields, and alarm_repeat_rule at index 11
        // fills repeatMode.
        this.reminderTime = c.getLong(6);
        this.reminderType = c.getInt(7);
        todoGuid = c.getString(8);
        updateSequenceNum = c.getLong(9);
        this.rowId = c.getLong(10);
        this.repeatMode = c.getInt(11);
        this.createTime = c.getLong(12);
    }

    public long getRowId() {
        return rowId;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public long getSelectId() {
        return rowId;
    }

    @Override
    public Boolean isSelect() {
        // This stays null until setSelect is first called.
        return selected;
    }

    @Override
    public void setSelect(boolean isSelect) {
        selected = isSelect;
    }
}

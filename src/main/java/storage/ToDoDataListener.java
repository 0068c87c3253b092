package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.notes.db.VivoNotesContract;
import com.android.notes.todo.entity.ToDoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and stores to-dos at content://com.provider.notes/todo.
 */
public class ToDoDataListener {

    /**
     * queryTodos reads these columns by index (0 the id, 14 the symbol info), so inserting or
     * reordering an entry here shifts every getter below.
     */
    private static final String[] PROJECTION = {
            VivoNotesContract.ToDo.ID, VivoNotesContract.ToDo.TYPE, VivoNotesContract.ToDo.BACKGROUND_COLOR,
            VivoNotesContract.ToDo.CONTENT, VivoNotesContract.ToDo.NOTICE_TIME, VivoNotesContract.ToDo.NOTICE_TYPE,
            VivoNotesContract.ToDo.MODIFIED_TIME, VivoNotesContract.ToDo.CREATED_TIME, VivoNotesContract.ToDo.GUID,
            VivoNotesContract.ToDo.UPDATE_SEQUENCE_NUM, VivoNotesContract.ToDo.ALARM_ROLE, VivoNotesContract.ToDo.ITEM_ORDER,
            VivoNotesContract.ToDo.ALARM_OLD_TIME, VivoNotesContract.ToDo.ALARM_PENDING_ID, VivoNotesContract.ToDo.SYMBOL_INFO
    };

    /** The to-dos that are not deleted, in list order (smallest order first). */
    public List<ToDoBean> queryTodos(Context context) {
        List<ToDoBean> list = new ArrayList<>();
        // Try-with-resources closes the cursor on the early return, after the loop, and if a
        // getter throws. The selection keeps rows with dirty below 2, sorted by item order
        // ascending.
        try (Cursor cursor = context.getContentResolver().query(VivoNotesContract.ToDo.CONTENT_URI, PROJECTION,
                VivoNotesContract.ToDo.DIRTY + "<?", new String[] {String.valueOf(2)},
                VivoNotesContract.ToDo.ITEM_ORDER + " ASC")) {
            // A null cursor yields an empty list rather than an exception.
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                ToDoBean bean = new ToDoBean();
                bean.id = cursor.getInt(0);
                bean.type = cursor.getInt(1);
                bean.colorKey = cursor.getString(2);
                bean.content = cursor.getString(3);
                bean.reminderTime = cursor.getLong(4);
                bean.reminderType = cursor.getLong(5);
                bean.modifiedTime = cursor.getLong(6);
                bean.createTime = cursor.getLong(7);
                bean.todoGuid = cursor.getString(8);
                bean.updateSequenceNum = cursor.getLong(9);
                bean.repeatMode = cursor.getInt(10);
                bean.order = cursor.getDouble(11);
                bean.oldAlarmTime = cursor.getLong(12);
                bean.alarmPendingId = cursor.getInt(13);
                // Symbol info may be null in a row; it reads as 0.
                bean.symbolInfo = cursor.isNull(14) ? 0 : cursor.getInt(14);
                list.add(bean);
            }
        }
        return list;
    }

    /** Stores new to-dos. */
    public void insertTodos(Context context, List<ToDoBean> todos) {
        // One insert call per bean, with no batch, so an empty list writes nothing. The id is not
        // put, so the provider assigns it. Update sequence, old alarm time and pending id are not
        // written.
        for (ToDoBean bean : todos) {
            ContentValues values = new ContentValues();
            values.put(VivoNotesContract.ToDo.TYPE, bean.type);
            values.put(VivoNotesContract.ToDo.BACKGROUND_COLOR, bean.colorKey);
            values.put(VivoNotesContract.ToDo.CONTENT, bean.content);
            values.put(VivoNotesContract.ToDo.NOTICE_TIME, bean.reminderTime);
            values.put(VivoNotesContract.ToDo.NOTICE_TYPE, bean.reminderType);
            values.put(VivoNotesContract.ToDo.MODIFIED_TIME, bean.modifiedTime);
            values.put(VivoNotesContract.ToDo.CREATED_TIME, bean.createTime);
            values.put(VivoNotesContract.ToDo.GUID, bean.todoGuid);
            values.put(VivoNotesContract.ToDo.ALARM_ROLE, bean.repeatMode);
            values.put(VivoNotesContract.ToDo.ITEM_ORDER, bean.order);
            values.put(VivoNotesContract.ToDo.SYMBOL_INFO, bean.symbolInfo);
            // Dirty 1 marks the new row as changed and keeps it within queryTodos' dirty-below-2
            // filter.
            values.put(VivoNotesContract.ToDo.DIRTY, 1);
            context.getContentResolver().insert(VivoNotesContract.ToDo.CONTENT_URI, values);
        }
    }

    /** Stores a to-do's changed state (done or open, text, colour, reminder, order) by its guid. */
    public void updateTodo(Context context, ToDoBean bean) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.TYPE, bean.type);
        values.put(VivoNotesContract.ToDo.BACKGROUND_COLOR, bean.colorKey);
        values.put(VivoNotesContract.ToDo.CONTENT, bean.content);
        values.put(VivoNotesContract.ToDo.NOTICE_TIME, bean.reminderTime);
        values.put(VivoNotesContract.ToDo.NOTICE_TYPE, bean.reminderType);
        // The modified time comes from the clock, not the bean, so each update stamps the row with
        // the time of the write.
        values.put(VivoNotesContract.ToDo.MODIFIED_TIME, System.currentTimeMillis());
        values.put(VivoNotesContract.ToDo.ALARM_ROLE, bean.repeatMode);
        values.put(VivoNotesContract.ToDo.ITEM_ORDER, bean.order);
        values.put(VivoNotesContract.ToDo.DIRTY, 1);
        // Rows are matched by guid, not id, so every row with that guid gets these values. Guid,
        // created time and symbol info stay as stored.
        context.getContentResolver().update(VivoNotesContract.ToDo.CONTENT_URI, values,
                VivoNotesContract.ToDo.GUID + "=?", new String[] {bean.todoGuid});
    }

    /** Marks the to-dos deleted (dirty 2), so the list no longer reads them. */
    public void deleteTodos(Context context, List<ToDoBean> todos) {
        for (ToDoBean bean : todos) {
            ContentValues values = new ContentValues();
            // Dirty 2 drops the row out of queryTodos but leaves it in the table; the modified
            // time records when it was hidden.
            values.put(VivoNotesContract.ToDo.DIRTY, 2);
            values.put(VivoNotesContract.ToDo.MODIFIED_TIME, System.currentTimeMillis());
            context.getContentResolver().update(VivoNotesContract.ToDo.CONTENT_URI, values,
                    VivoNotesContract.ToDo.GUID + "=?", new String[] {bean.todoGuid});
        }
    }
}

package datasource;

import android.content.ContentValues;
import android.content.Context;

import com.android.notes.NotesApplication;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.todo.entity.ToDoBean;

import java.util.ArrayList;
import java.util.List;

import storage.ToDoDataListener;

/**
 * The to-dos the cover screen shows (its widget and its list): the open ones (type 0), in list
 * order. The list screen hears of clicks and of list changes through the on... calls, which do
 * nothing here.
 */
public class ToDoRepository {
    private final ToDoDataListener mStore = new ToDoDataListener();
    private final List<ToDoBean> mTodos = new ArrayList<>();

    public List<ToDoBean> queryOpenTodos() {
        Context context = NotesApplication.getInstance();
        List<ToDoBean> todos = mStore.queryTodos(context);
        todos.removeIf(bean -> bean.type != 0);
        synchronized (mTodos) {
            mTodos.clear();
            mTodos.addAll(todos);
        }
        return todos;
    }

    /** Stores new to-dos. */
    public void saveList(Context context, List<ToDoBean> todos) {
        mStore.insertTodos(context, todos);
    }

    /** Stores the state, repeat rule and modified time of a to-do that is already stored. */
    public void saveBean(Context context, ToDoBean bean) {
        ContentValues values = new ContentValues();
        values.put(VivoNotesContract.ToDo.TYPE, bean.type);
        values.put(VivoNotesContract.ToDo.ALARM_ROLE, bean.repeatMode);
        values.put(VivoNotesContract.ToDo.MODIFIED_TIME, bean.modifiedTime);
        values.put(VivoNotesContract.ToDo.DIRTY, 1);
        context.getContentResolver().update(VivoNotesContract.ToDo.CONTENT_URI, values,
                VivoNotesContract.ToDo.GUID + "=?", new String[]{bean.todoGuid});
    }

    /** Puts the changed to-do in place of the loaded one at that position. */
    public void saveAt(int position, ToDoBean bean) {
        synchronized (mTodos) {
            if (position >= 0 && position < mTodos.size()) {
                mTodos.set(position, bean);
            }
        }
    }

    public void onItemClick(ToDoBean bean, int position) {
    }

    public void addNewItem() {
    }

    public void onEmptyStateChanged(int state) {
    }

    public void onListChanged() {
    }
}

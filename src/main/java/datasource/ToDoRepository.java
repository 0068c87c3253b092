package datasource;

import android.content.Context;

import com.android.notes.NotesApplication;
import com.android.notes.todo.entity.ToDoBean;

import java.util.List;

import storage.ToDoDataListener;

/**
 * The to-dos the cover screen's to-do widget shows: the open ones (type 0), in list order.
 */
public class ToDoRepository {
    private final ToDoDataListener mStore = new ToDoDataListener();

    public List<ToDoBean> queryOpenTodos() {
        Context context = NotesApplication.getInstance();
        List<ToDoBean> todos = mStore.queryTodos(context);
        todos.removeIf(bean -> bean.type != 0);
        return todos;
    }
}

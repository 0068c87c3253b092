package todomodel;

import android.content.Context;

import com.android.notes.NotesBaseApplication;
import com.android.notes.todo.entity.ToDoBean;

import java.util.List;

import listener.ToDoDataListener;

/**
 * The to-do tab's data side: what the list adapter adds, ticks, reorders and deletes is stored in
 * content://com.provider.notes/todo. The page state the adapter reports (empty list, edit state)
 * belongs to the page, not to the store.
 */
public class ToDoDataModel implements ToDoDataListener {
    private final storage.ToDoDataListener store = new storage.ToDoDataListener();

    @Override
    public void onListNotEmpty() {
    }

    @Override
    public void onListEmpty(int delayMillis) {
    }

    @Override
    public void insertBeans(Context context, List beans) {
        store.insertTodos(context, (List<ToDoBean>) beans);
    }

    @Override
    public void updateBean(Context context, ToDoBean bean) {
        store.updateTodo(context, bean);
    }

    @Override
    public void onBeansDeleted(List beans) {
        store.deleteTodos(NotesBaseApplication.getInstance(), (List<ToDoBean>) beans);
    }

    @Override
    public void onBeanRemoved(Context context, ToDoBean removed, ToDoBean next) {
        // the removed to-do is stored as deleted through onBeansDeleted, which follows
    }

    @Override
    public void onItemDeleted(int position, ToDoBean bean) {
    }

    @Override
    public void onItemFinished(int position, ToDoBean bean) {
    }

    @Override
    public void setEditState(boolean editing) {
    }

    @Override
    public void setEditingBean(ToDoBean bean) {
    }
}

package todomodel;

import android.content.Context;

import com.android.notes.NotesBaseApplication;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.ThreadUtils;

import java.util.List;

import listener.ToDoDataListener;

/**
 * The to-do tab's data side: what the list adapter adds, ticks, reorders and deletes is stored in
 * content://com.provider.notes/todo. The page state the adapter reports (empty list, edit state)
 * belongs to the page, not to the store: it is handed on to the page's listener.
 */
public class ToDoDataModel implements ToDoDataListener {
    private final storage.ToDoDataListener store = new storage.ToDoDataListener();
    private com.android.notes.todo.ToDoDataListener page;

    /** The page that hears the list's state (null when it goes). */
    public void setListener(com.android.notes.todo.ToDoDataListener page) {
        this.page = page;
    }

    @Override
    public void onListNotEmpty() {
        if (page != null) {
            page.onToDoListShow();
        }
    }

    @Override
    public void onListEmpty(int delayMillis) {
        if (page != null) {
            page.onToDoListEmpty(delayMillis);
        }
    }

    public void updateTodo(Context context, ToDoBean bean) {
        updateBean(context, bean);
    }

    public void updateTodos(Context context, List<ToDoBean> beans) {
        for (ToDoBean bean : beans) {
            updateBean(context, bean);
        }
    }

    @Override
    public void insertBeans(Context context, List beans) {
        store.insertTodos(context, (List<ToDoBean>) beans);
        if (page != null) {
            // the list stores on a worker thread; the page counts on the main thread
            ThreadUtils.post(page::updateTodoCount);
        }
    }

    @Override
    public void updateBean(Context context, ToDoBean bean) {
        store.updateTodo(context, bean);
    }

    @Override
    public void onBeansDeleted(List beans) {
        store.deleteTodos(NotesBaseApplication.getInstance(), (List<ToDoBean>) beans);
        if (page != null) {
            page.updateTodoCount();
        }
    }

    @Override
    public void onBeanRemoved(Context context, ToDoBean removed, ToDoBean next) {
        // the removed to-do is stored as deleted through onBeansDeleted, which follows
    }

    @Override
    public void onItemDeleted(int position, ToDoBean bean) {
        if (page != null) {
            page.onItemRemoved(position, bean);
        }
    }

    @Override
    public void onItemFinished(int position, ToDoBean bean) {
        if (page != null) {
            page.onItemChanged(bean);
            page.updateTodoCount();
        }
    }

    @Override
    public void setEditState(boolean editing) {
    }

    @Override
    public void setEditingBean(ToDoBean bean) {
    }
}

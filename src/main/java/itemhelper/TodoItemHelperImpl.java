package itemhelper;

import com.android.notes.todo.ToDoAdapter;
import com.android.notes.todo.view.TodoItemHelper;

import listener.ToDoDataListener;

/**
 * The swipe menu of the to-do list's rows: it belongs to one adapter and reports to the adapter's
 * host.
 */
public class TodoItemHelperImpl implements TodoItemHelper {
    private final ToDoAdapter adapter;
    private final ToDoDataListener listener;

    public TodoItemHelperImpl(ToDoAdapter adapter, ToDoDataListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }
}

package task;

import android.os.AsyncTask;

import com.android.notes.todo.ToDoAdapter;
import com.android.notes.todo.TodoDataCacheManager;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.AppContextHolder;

import java.util.List;

import listener.ToDoDataListener;

/**
 * Reloads the to-do list: the stored to-dos are read off the main thread, then put in the to-do
 * cache and handed to the adapter (which reports the list's empty state to its host). A cancelled
 * task hands nothing over.
 */
public class TodoRefreshTask extends AsyncTask<Void, Void, List<ToDoBean>> {
    private final ToDoAdapter adapter;
    private final ToDoDataListener listener;

    public TodoRefreshTask(ToDoAdapter adapter, ToDoDataListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    protected List<ToDoBean> doInBackground(Void... voids) {
        return new storage.ToDoDataListener().queryTodos(AppContextHolder.getContext());
    }

    @Override
    protected void onPostExecute(List<ToDoBean> beans) {
        if (isCancelled()) {
            return;
        }
        TodoDataCacheManager.getInstance().setData(beans);
        adapter.setData(beans);
    }
}

package todotask;

import android.os.AsyncTask;

import com.android.notes.flip.FlipToDoAdapter;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.LogUtils2;

import java.util.List;

import datasource.ToDoRepository;

/**
 * Loads the open to-dos off the main thread and hands them, with their count, to the cover
 * screen's list adapter. The argument tells whether a reminder started the load.
 */
public class ToDoLoadTask extends AsyncTask<Boolean, Void, List<ToDoBean>> {
    private static final String TAG = "ToDoLoadTask";

    private FlipToDoAdapter mAdapter;
    private final ToDoRepository mRepository;

    public ToDoLoadTask(FlipToDoAdapter adapter, ToDoRepository repository) {
        mAdapter = adapter;
        mRepository = repository;
    }

    @Override
    protected List<ToDoBean> doInBackground(Boolean... isReminder) {
        return mRepository.queryOpenTodos();
    }

    @Override
    protected void onPostExecute(List<ToDoBean> todos) {
        if (mAdapter == null || isCancelled()) {
            return;
        }
        LogUtils2.print(TAG, "loaded: " + todos.size());
        mAdapter.setTodoTotalCount(todos.size());
        mAdapter.setData(todos);
        mAdapter.notifyDataSetChanged();
    }

    /** The adapter no longer waits for this load. */
    public void release() {
        mAdapter = null;
    }
}

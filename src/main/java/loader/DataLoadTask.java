package loader;

import android.os.AsyncTask;

import com.android.notes.flip.leftscreen.FlipLeftScreen;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.LogUtils2;

import java.util.List;

import datasource.ToDoRepository;

/**
 * Loads the open to-dos off the main thread and hands them, with their count, to the cover
 * screen's widget.
 */
public class DataLoadTask extends AsyncTask<Void, Void, List<ToDoBean>> {
    private static final String TAG = "DataLoadTask";

    private FlipLeftScreen mScreen;
    private final ToDoRepository mRepository;

    public DataLoadTask(FlipLeftScreen screen, ToDoRepository repository) {
        mScreen = screen;
        mRepository = repository;
    }

    @Override
    protected List<ToDoBean> doInBackground(Void... voids) {
        return mRepository.queryOpenTodos();
    }

    @Override
    protected void onPostExecute(List<ToDoBean> todos) {
        if (mScreen == null || isCancelled()) {
            return;
        }
        LogUtils2.print(TAG, "loaded: " + todos.size());
        mScreen.updateWidget(todos, todos.size());
    }

    /** The widget no longer waits for this load. */
    public void release() {
        mScreen = null;
    }
}

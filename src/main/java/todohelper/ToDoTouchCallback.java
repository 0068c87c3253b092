package todohelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The touch handling of the cover screen's to-do list, made for its adapter.
 */
public class ToDoTouchCallback implements ToDoTouchHelper {
    private final RecyclerView.Adapter mAdapter;

    public ToDoTouchCallback(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }
}

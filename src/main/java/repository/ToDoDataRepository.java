package repository;

import com.android.notes.NotesBaseApplication;

import storage.ToDoDataListener;

/**
 * What the to-do store holds, as the to-do tab's guide asks it: whether there are to-dos already
 * (then the list needs no first-use tip).
 */
public final class ToDoDataRepository {
    private static final ToDoDataRepository INSTANCE = new ToDoDataRepository();

    private ToDoDataRepository() {
    }

    public static ToDoDataRepository getInstance() {
        return INSTANCE;
    }

    public boolean hasTipsTodo() {
        return !new ToDoDataListener().queryTodos(NotesBaseApplication.getInstance()).isEmpty();
    }
}

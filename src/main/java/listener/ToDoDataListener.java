package listener;

import android.content.Context;

import com.android.notes.todo.entity.ToDoBean;

import java.util.List;

/**
 * What the to-do list adapter asks of its host: storing, updating and deleting to-dos, and the
 * list's empty state and edit state.
 */
public interface ToDoDataListener {
    void onListNotEmpty();

    /** The list became empty; the empty view may appear after delayMillis. */
    void onListEmpty(int delayMillis);

    void insertBeans(Context context, List beans);

    void updateBean(Context context, ToDoBean bean);

    void onBeansDeleted(List beans);

    /** A to-do was removed; next is the one now at its position. */
    void onBeanRemoved(Context context, ToDoBean removed, ToDoBean next);

    void onItemDeleted(int position, ToDoBean bean);

    void onItemFinished(int position, ToDoBean bean);

    void setEditState(boolean editing);

    void setEditingBean(ToDoBean bean);
}

package com.android.notes.todo;

import com.android.notes.todo.entity.ToDoBean;

/**
 * The to-do tab as its data model tells it of the list: shown or empty, a row inserted, removed
 * or changed, and the count to show again.
 */
public interface ToDoDataListener {
    void onToDoListShow();

    void onToDoListEmpty(int delay);

    void onItemInserted(int position, ToDoBean bean);

    void onItemRemoved(int position, ToDoBean bean);

    void onItemChanged(ToDoBean bean);

    void updateTodoCount();
}

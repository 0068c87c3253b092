package com.android.notes.todo.view;

/**
 * The swipe menu of the to-do list's rows, as the list adapter hands it out.
 */
public interface TodoItemHelper {
}

package com.android.notes.todo.view;

import com.android.notes.todo.ToDoFragment;

/**
 * The views of a to-do page, as its helpers reach them: the page they belong to.
 */
public class ToDoViewHelper {
    private final ToDoFragment fragment;

    public ToDoViewHelper(ToDoFragment fragment) {
        this.fragment = fragment;
    }

    public ToDoFragment getFragment() {
        return fragment;
    }
}

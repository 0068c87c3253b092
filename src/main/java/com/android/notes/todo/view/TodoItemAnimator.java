package com.android.notes.todo.view;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animations of the to-do list.
 */
public class TodoItemAnimator extends DefaultItemAnimator {
}

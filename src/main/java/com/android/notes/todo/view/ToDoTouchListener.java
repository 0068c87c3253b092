package com.android.notes.todo.view;

/**
 * Told by the to-do list when a touch becomes a scroll, so that a pending item drag or swipe is
 * dropped.
 */
public interface ToDoTouchListener {
    void cancelItemTouch();
}

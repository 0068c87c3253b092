/*
 * Runs the inherited ReminderCallback handling for confirm and delete first, then calls
 * exitMultiSelect on the owning fragment.
 */
package com.android.notes.todo;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.notes.todo.entity.ToDoBean;

// Leaves multi-select once the item is updated or deleted.
class ToDoItemDeleteAction extends ToDoFragment.ReminderCallback {
    final ToDoFragment todoFragment;

    ToDoItemDeleteAction(ToDoFragment todoFragment, ToDoBean todoItem, int itemPosition, ConstraintLayout todoItemView) {
        // The qualified super call binds the inner ReminderCallback superclass to this fragment
        // instance.
        todoFragment.super(todoItem, itemPosition, todoItemView);
        this.todoFragment = todoFragment;
    }

    @Override
    public void onConfirm() {
        super.onConfirm();
        todoFragment.exitMultiSelect();
    }

    @Override
    public void onDelete() {
        super.onDelete();
        todoFragment.exitMultiSelect();
    }
}

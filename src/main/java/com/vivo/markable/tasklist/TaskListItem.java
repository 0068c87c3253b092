package com.vivo.markable.tasklist;

import org.commonmark.node.CustomBlock;

/** A list item written "[ ] text" or "[x] text": a task, done or not. */
public class TaskListItem extends CustomBlock {
    private final boolean done;

    public TaskListItem(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }
}

package com.vivo.markable.tasklist;

import io.noties.markwon.Prop;

/** Render properties of a task item, read by its span factory. */
public final class TaskListRenderer {
    public static final Prop<Boolean> DONE = Prop.of("task-list-done");

    private TaskListRenderer() {
    }
}

package com.android.notes.xspace.todo;

import android.content.Context;

import com.android.notes.db.data.ToDoBean2;
import com.android.notes.utils.ApplicationUtils;

import java.util.List;
import java.util.concurrent.Callable;

import builders.NoteTaskBuilder;
import processors.TextNoteProcessor;
import tasks.TaskResult;

/**
 * Builds the move-out task of to-dos: each row goes, as a JSON object of its column values with
 * extra "todo", to the main space's transfer service. The task stops at the first failure.
 */
public class ToDoTaskBuilder {
    private final List<ToDoBean2> toDos;
    private final int type;

    public ToDoTaskBuilder(List<ToDoBean2> toDos, int type) {
        this.toDos = toDos;
        this.type = type;
    }

    public Callable<TaskResult> build() {
        return () -> {
            Context context = ApplicationUtils.getApplication();
            TaskResult result = new TaskResult(true, "todo", "");
            for (ToDoBean2 toDo : toDos) {
                result = NoteTaskBuilder.sendRow(context, "todo-" + toDo.getId(), toDo.toJson(),
                        TextNoteProcessor.TABLE_TODO, type);
                if (!result.isSuccess()) {
                    break;
                }
            }
            return result;
        };
    }
}

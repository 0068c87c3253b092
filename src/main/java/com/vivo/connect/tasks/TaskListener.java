package com.vivo.connect.tasks;

/**
 * One listener queued on a task: run when the task completes, dropped on cancel.
 */
interface TaskListener<TResult> {
    void onComplete(Task<TResult> task);

    void cancel();
}

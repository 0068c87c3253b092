/*
 * Queues task listeners and drains them in insertion order when a task completes, handing the task
 * to each at most once. hasComplete marks a drain in progress, so concurrent or re-entrant
 * onComplete calls return instead of draining twice. The flag is cleared when the queue empties or
 * a listener throws, letting later calls drain listeners added afterwards.
 */
package com.vivo.connect.tasks;

import com.vivo.connect.logger.EasyLog;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * 保存着OnCompleteListener, OnSuccessListener, OnFailureListener回调
 */
final class TaskListenerHandler<TResult> {

    private static final String TAG = "TaskListenerHandlerTAG";
    private Queue<TaskListener<TResult>> taskListeners;
    private boolean hasComplete;
    private Object mLock = new Object();

    public void addTaskListener(TaskListener<TResult> taskListener) {
        synchronized (mLock) {
            if (taskListeners == null) {
                // Created lazily on the first add, so an onComplete before any add returns early.
                taskListeners = new ArrayDeque<>();
            }
            taskListeners.add(taskListener);
        }
    }

    /**
     * 取出所有TaskListener的回调，并处理OnCompleteListener， OnSuccessListener，OnFailureListener
     */
    public void onComplete(Task<TResult> task) {
        TaskListener<TResult> listener;
        synchronized (mLock) {
            EasyLog.d(TAG, "taskListeners is null:" + (taskListeners == null));
            if (taskListeners == null) {
                return;
            }

            if (hasComplete) {
                return;
            }
            hasComplete = true;
        }

        while (true) {
            synchronized (mLock) {
                // Each listener is polled inside the lock but invoked outside it, so listeners
                // added during the drain are picked up by this same loop.
                listener = taskListeners.poll();
                if (listener == null) {
                    EasyLog.d(TAG, "listener is null.");
                    hasComplete = false;
                    return;
                }
            }
            try {
                listener.onComplete(task);
            } catch (RuntimeException | Error e) {
                synchronized (mLock) {
                    // Resetting before rethrowing lets a later onComplete resume with the
                    // listeners still queued.
                    hasComplete = false;
                }
                throw e;
            }
        }
    }
}

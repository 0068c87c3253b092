package com.vivo.connect.tasks;

import com.vivo.connect.logger.EasyLog;
import com.vivo.connect.utils.Preconditions;

import java.util.concurrent.Executor;

/**
 * Holds one outcome of an asynchronous operation (a result, an exception with an error code, or
 * cancellation) and fans it out to listeners queued through the add methods. Whichever of
 * setResultT, setException or cancel first finds isComplete false under mLock sets the outcome;
 * later calls leave the state unchanged. Each completion, and each add after completion, calls
 * TaskListenerHandler.onComplete, which drains the queued listeners, so a listener added late
 * still fires. The no-executor add overloads deliver on TaskExecutors.MAIN_THREAD.
 */
public final class TaskImpl<TResult> extends Task<TResult> {

    private static final String TAG = "TaskTag";
    /**
     * Listeners wait here and are removed as they are dispatched, so each one is handed the task
     * at most once.
     */
    private final TaskListenerHandler<TResult> taskListenerHandler = new TaskListenerHandler<>();
    private final Object mLock = new Object();
    /** Task is complete. */
    private boolean isComplete;
    private Exception exception;
    private TResult resultT;
    /**
     * Volatile because isCanceled reads it without taking mLock.
     */
    private volatile boolean isCancel;
    /**
     * Set only by setException, together with exception; it stays 0 for a result or a
     * cancellation.
     */
    private int errorCode;

    public boolean cancel() {
        synchronized (mLock) {
            // Task is already complete
            if (isComplete) {
                return false;
            }

            isComplete = true;
            isCancel = true;
        }
        // Notification happens after leaving mLock, so listener dispatch does not run while this
        // task's lock is held.
        taskListenerHandler.onComplete(this);
        return true;
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> onCompleteListener) {
        return addOnCompleteListener(TaskExecutors.MAIN_THREAD, onCompleteListener);
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener onFailureListener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, onFailureListener);
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> onSuccessListener) {
        return addOnSuccessListener(TaskExecutors.MAIN_THREAD, onSuccessListener);
    }

    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> onCompleteListener) {
        taskListenerHandler.addTaskListener(new CompleteTaskListener<TResult>(executor, onCompleteListener));
        // If the task has already finished, the queue is drained at once, so this listener still
        // runs; before completion it just waits in the queue.
        handleOnComplete();
        return this;
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener onFailureListener) {
        taskListenerHandler.addTaskListener(new FailureTaskListener<TResult>(executor, onFailureListener));
        handleOnComplete();
        return this;
    }

    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> onSuccessListener) {
        taskListenerHandler.addTaskListener(new SuccessTaskListener<TResult>(executor, onSuccessListener));
        handleOnComplete();
        return this;
    }

    /**
     * Checks whether the task is canceled.
     *
     * @return true if it was canceled, false otherwise
     */
    private boolean checkCancel() {
        if (isCancel) {
            EasyLog.e(TAG, "checkCancel: Task is already canceled.");
        }
        return isCancel;
    }

    /**
     * Checks whether the task is not yet complete.
     *
     * @return false if it is already complete, true otherwise
     */
    private boolean checkNotComplete() {
        if (isComplete) {
            EasyLog.e(TAG, "checkNotComplete: Task is already complete");
            return false;
        }
        return !isComplete;
    }

    private void handleOnComplete() {
        synchronized (mLock) {
            if (!isComplete) {
                return;
            }
            // Unlike the setters and cancel, this dispatch runs while mLock is held.
            taskListenerHandler.onComplete(this);
        }
    }

    /**
     * Checks whether the task is complete
     *
     * @return true if it is complete, false otherwise
     */
    private boolean isTaskComplete() {
        if (!isComplete) {
            EasyLog.e(TAG, "isTaskComplete: Task is not yet complete");
            return false;
        }
        return isComplete;
    }

    @Override
    public int getErrorCode() {
        synchronized (mLock) {
            return errorCode;
        }
    }

    @Override
    public final Exception getException() {
        synchronized (mLock) {
            return exception;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (mLock) {
            // The condition is true once the task has finished or been cancelled, and then the
            // value is logged at error level. resultT is returned either way and stays null for a
            // failed, cancelled or unfinished task.
            if (isTaskComplete() || checkCancel()) {
                EasyLog.e(TAG, "##task is over. TaskImpl getResult:" + resultT);
            }
            return  resultT;
        }
    }

    @Override
    public boolean isCanceled() {
        return isCancel;
    }

    @Override
    public boolean isComplete() {
        return isComplete;
    }

    @Override
    public boolean isSuccessful() {
        // setException leaves isComplete true with exception set, so this gives false; cancel sets
        // isCancel, so also false; setResultT gives true even for a null result.
        return isComplete && !isCancel && exception == null;
    }

    public void setComplete(boolean isComplete) {
        synchronized (mLock) {
            this.isComplete = isComplete;
        }
        // Marks completion directly, recording neither a result nor an exception, then notifies
        // listeners; after setComplete(true) on an untouched task, isSuccessful reports true.
        taskListenerHandler.onComplete(this);
    }

    public void setException(Exception e, int errorCode) {
        Preconditions.checkNotNull(e, "Exception must not be null");
        EasyLog.e(TAG, "Set exception:" + e.getMessage());
        synchronized (mLock) {
            // The earliest outcome is kept: if a result, exception or cancellation already landed,
            // this call only logs and returns.
            if (!checkNotComplete()) {
                EasyLog.e(TAG, "setException:Task is already complete");
                return;
            }

            isComplete = true;
            exception = e;
            this.errorCode = errorCode;
        }
        taskListenerHandler.onComplete(this);
    }

    public void setResultT(TResult result) {
        synchronized (mLock) {
            EasyLog.e(TAG, "Set result:" + result);
            if (!checkNotComplete()) {
                EasyLog.e(TAG, "##task is over. TaskImpl setResultT:" + result);
                return;
            }
            isComplete = true;
            resultT = result;
        }
        taskListenerHandler.onComplete(this);
    }
}

/*
 * Relays a task's exception to an OnFailureListener on a given Executor, only for tasks that ended
 * neither successfully nor by cancellation. Dispatch goes through OnFailureRunnable, which reads
 * the listener again under mLock, so cancel() still wins if it runs before the posted runnable.
 */
package com.vivo.connect.tasks;

import java.util.concurrent.Executor;

/**
 * 失败时的回调
 */
class FailureTaskListener<TResult> implements TaskListener<TResult> {

    private final Object mLock = new Object();
    private final Executor executor;
    private OnFailureListener onFailureListener;

    public FailureTaskListener(Executor executor, OnFailureListener onFailureListener) {
        this.executor = executor;
        this.onFailureListener = onFailureListener;
    }

    @Override
    public void cancel() {
        synchronized (mLock) {
            if (onFailureListener != null) {
                onFailureListener = null;
            }
        }
    }

    public Object getLock() {
        return mLock;
    }

    public OnFailureListener getOnFailureListener() {
        return onFailureListener;
    }

    @Override
    public void onComplete(Task<TResult> task) {
        // Success and cancellation are both skipped, so a cancelled task never reports a failure
        // even though it has no result.
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }
        synchronized (mLock) {
            if (onFailureListener == null) {
                return;
            }
            executor.execute(new OnFailureRunnable<>(this, task));
        }
    }
}

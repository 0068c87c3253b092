/*
 * Forwards a successful task's result to an OnSuccessListener on a given Executor. Failed,
 * cancelled or unfinished tasks are ignored because onComplete checks isSuccessful first;
 * otherwise it posts an OnSuccessRunnable that shares mLock, so a cancel() before that runnable
 * runs prevents the callback.
 */
package com.vivo.connect.tasks;

import java.util.concurrent.Executor;

class SuccessTaskListener<TResult> implements TaskListener<TResult> {

    private final Object mLock = new Object();
    private final Executor executor;
    /**
     * Typed with ? super TResult so a listener for a supertype of the result, such as Object, can
     * be attached.
     */
    private OnSuccessListener<? super TResult> onSuccessListener;

    public SuccessTaskListener(Executor executor, OnSuccessListener<? super TResult> onSuccessListener) {
        this.executor = executor;
        this.onSuccessListener = onSuccessListener;
    }

    @Override
    public void cancel() {
        synchronized (mLock) {
            onSuccessListener = null;
        }
    }

    public Object getLock() {
        return mLock;
    }

    public OnSuccessListener<? super TResult> getOnSuccessListener() {
        return onSuccessListener;
    }

    @Override
    public void onComplete(Task<TResult> task) {
        if (task.isSuccessful()) {
            synchronized (mLock) {
                if (onSuccessListener == null) {
                    return;
                }
                executor.execute(new OnSuccessRunnable<>(this, task));
            }
        }
    }
}

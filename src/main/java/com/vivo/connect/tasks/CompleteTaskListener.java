/*
 * Wraps an OnCompleteListener so a task can notify it on a chosen Executor whatever the outcome.
 * onComplete posts an OnCompleteRunnable, which takes the same lock and checks the listener again,
 * so a cancel() made before the runnable runs still suppresses the callback.
 */
package com.vivo.connect.tasks;

import java.util.concurrent.Executor;

/**
 * 能提供Task回调的类
 */
class CompleteTaskListener<TResult> implements TaskListener<TResult> {

    private final Object mLock = new Object();
    private OnCompleteListener<TResult> onCompleteListener;
    private final Executor executor;

    public CompleteTaskListener(Executor executor, OnCompleteListener<TResult> onCompleteListener) {
        this.executor = executor;
        this.onCompleteListener = onCompleteListener;
    }

    @Override
    public void cancel() {
        synchronized (mLock) {
            // Clearing under mLock lets both onComplete and an already queued runnable see the
            // cancellation.
            onCompleteListener = null;
        }
    }

    public Object getLock() {
        return mLock;
    }

    public OnCompleteListener<TResult> getOnCompleteListener() {
        return onCompleteListener;
    }

    @Override
    public void onComplete(Task<TResult> task) {
        synchronized (mLock) {
            if (onCompleteListener == null) {
                return;
            }
            executor.execute(new OnCompleteRunnable<>(this, task));
        }
    }
}

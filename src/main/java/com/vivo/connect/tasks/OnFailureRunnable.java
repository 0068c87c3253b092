/*
 * Delivers task.getException() to the OnFailureListener of its FailureTaskListener, holding that
 * listener's lock so a concurrent cancel() either comes first and suppresses the call or waits for
 * it to finish. Exceptions thrown by the callback are only logged.
 */
package com.vivo.connect.tasks;

import com.vivo.connect.logger.EasyLog;

class OnFailureRunnable<TResult> implements Runnable {
    private static final String TAG = "OnFailureRunnableTAG";
    private Task<TResult> task;
    private FailureTaskListener<TResult> failureTaskListener;

    public OnFailureRunnable(FailureTaskListener failureTaskListener, Task<TResult> task) {
        this.failureTaskListener = failureTaskListener;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (failureTaskListener.getLock()) {
            if (failureTaskListener.getOnFailureListener() == null) {
                return;
            }
            try {
                failureTaskListener.getOnFailureListener().onFailure(task.getException());
            } catch (Exception e) {
                EasyLog.e(TAG, "call onFailure error:" + e.toString());
            }
        }
    }
}

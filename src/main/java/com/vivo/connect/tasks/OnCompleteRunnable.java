/*
 * Runs on the listener's executor and hands the task to the OnCompleteListener held by its
 * CompleteTaskListener. The listener's lock is held for the whole call, so cancel() waits until
 * the callback returns, and a listener cleared beforehand makes the run a no-op.
 */
package com.vivo.connect.tasks;

import com.vivo.connect.logger.EasyLog;

class OnCompleteRunnable<TResult> implements Runnable {

    private static final String TAG = "OnCompleteRunnableTAG";
    private Task<TResult> task;
    private CompleteTaskListener<TResult> completeTaskListener;

    public OnCompleteRunnable(CompleteTaskListener<TResult> completeTaskListener, Task<TResult> task) {
        this.completeTaskListener = completeTaskListener;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (completeTaskListener.getLock()) {
            if (completeTaskListener.getOnCompleteListener() == null) {
                return;
            }
            try {
                completeTaskListener.getOnCompleteListener().onComplete(task);
            } catch (Exception e) {
                EasyLog.e(TAG, "onComplete call error:" + e.toString());
            }
        }
    }
}

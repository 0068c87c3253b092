/*
 * Passes task.getResult() to the OnSuccessListener of its SuccessTaskListener on the chosen
 * executor. The call runs under the listener's lock, so cancel() cannot clear the listener
 * mid-call, and a listener already cleared turns the run into a no-op after logging that fact.
 */
package com.vivo.connect.tasks;

import com.vivo.connect.logger.EasyLog;

class OnSuccessRunnable<TResult> implements Runnable {

    private static final String TAG = "OnSuccessRunnableTAG";
    private Task<TResult> task;
    private SuccessTaskListener<TResult> successTaskListener;

    public OnSuccessRunnable(SuccessTaskListener<TResult> successTaskListener, Task<TResult> task) {
        this.successTaskListener = successTaskListener;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (successTaskListener.getLock()) {
            EasyLog.d(TAG, "OnSuccessListener is null:" + (successTaskListener.getOnSuccessListener() == null));
            if (successTaskListener.getOnSuccessListener() == null) {
                return;
            }

            try {
                successTaskListener.getOnSuccessListener().onSuccess(task.getResult());
                // Reached only when onSuccess returns normally; the result is read again just for
                // this log line.
                EasyLog.d(TAG, "onSuccess called, result=" + task.getResult());
            } catch (Exception e) {
                EasyLog.e(TAG, "call onSuccess error:" + e.toString());
            }
        }
    }
}

/*
 * Callback that receives the task once it has completed.
 */
package com.vivo.connect.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

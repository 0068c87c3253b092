/*
 * Callback that receives the result of a successful task.
 */
package com.vivo.connect.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

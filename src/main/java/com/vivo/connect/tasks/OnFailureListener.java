/*
 * Callback that receives the exception of a failed task.
 */
package com.vivo.connect.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

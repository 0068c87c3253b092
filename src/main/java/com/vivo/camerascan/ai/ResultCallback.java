/*
 * Receives an asynchronous result object, or an integer error code on failure.
 */
package com.vivo.camerascan.ai;

public interface ResultCallback {
    void onResult(Object result);
    void onError(int code);
}

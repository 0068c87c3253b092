/*
 * Receives the outcome of client registration: onSuccess with a message, or onError with a code
 * (-1 for local exceptions) and a message.
 */
package com.evmerel.cloud.aidl.contract;

public interface ClientCallback {
    void onSuccess(Object result);
    void onError(int code, String msg);

}

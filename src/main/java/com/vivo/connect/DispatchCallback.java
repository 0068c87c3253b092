package com.vivo.connect;

/**
 * Whether dispatchInfo reached the connection service's receivers.
 */
public interface DispatchCallback {
    void onResult(boolean dispatchResult);
}

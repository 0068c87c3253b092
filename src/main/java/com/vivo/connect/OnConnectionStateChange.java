package com.vivo.connect;

/**
 * Connection state changes of the connection service, as JSON text.
 */
public interface OnConnectionStateChange {
    void onResult(String result);
}

package com.vivo.connect;

/**
 * Told when the connection service goes away.
 */
public interface ConnectServiceListener {
    void onServiceDisconnect();
}

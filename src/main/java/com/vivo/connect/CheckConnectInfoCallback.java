package com.vivo.connect;

/**
 * Answer of checkConnectInfo: initiative is true when the connection info is complete.
 */
public interface CheckConnectInfoCallback {
    void onResult(boolean initiative);
}

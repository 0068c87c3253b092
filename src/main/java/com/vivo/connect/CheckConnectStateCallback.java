package com.vivo.connect;

/**
 * Session state of one connection, from checkConnectState.
 */
public interface CheckConnectStateCallback {
    void onConnectStateChecked(String deviceId, CheckSessionResult result);
}

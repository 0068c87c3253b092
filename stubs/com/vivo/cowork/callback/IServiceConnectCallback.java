package com.vivo.cowork.callback;

/**
 * Stand-in for the distributed-device SDK's connection callback: connected, failed with a code
 * (-4 service too old, -5 service missing), or disconnected.
 */
public interface IServiceConnectCallback {
    void onConnected();

    void onConnectFailed(int code);

    void onDisconnect();
}

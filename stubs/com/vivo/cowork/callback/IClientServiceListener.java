package com.vivo.cowork.callback;

/**
 * Stand-in for the distributed-device SDK's listener of the client's link to the service.
 */
public interface IClientServiceListener {
    void onServiceConnected();

    void onServiceDisconnected();
}

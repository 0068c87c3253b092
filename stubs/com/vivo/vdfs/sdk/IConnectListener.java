package com.vivo.vdfs.sdk;

/** Stand-in for the distributed-device SDK's service-connection listener. */
public interface IConnectListener {
    void onConnected();

    void onDisconnected();

    void onLinkToDeath();
}

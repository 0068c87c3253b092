package com.vivo.handoff.appsdk.listener;

/** The WiFi P2P link of a hand-off: connected, failed (with a code) or dropped. */
public interface WiFip2pConnectListener {
    void onWiFip2pConnected(String deviceId);

    void onWiFip2pConnectFailed(int code);

    void onWiFip2pDisconnected(String deviceId);
}

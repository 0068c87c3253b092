package com.vivo.handoff.connectbase.connect.device.wifip2p;

/** The WiFi P2P link of a hand-off. */
public interface IWiFip2pConnect {
    /** Outcome of a WiFi P2P connection. */
    interface ConnectWiFip2pCallBack {
        void onConnected(String deviceId, String extra);

        void onConnectedFailed(String deviceId, int reason);

        void onDisconnected(String deviceId);
    }
}

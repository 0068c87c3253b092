/*
 * Adapts the connect layer's WiFi P2P callback to the app's WiFip2pConnectListener. When no
 * listener was given, every event is a no-op.
 */
package com.vivo.handoff.appsdk.wifip2p;

import com.vivo.handoff.appsdk.listener.WiFip2pConnectListener;
import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect;

/** Passes the WiFi P2P link's outcome on to the app's listener, when it has one. */
public class WiFip2pConnectCallback implements IWiFip2pConnect.ConnectWiFip2pCallBack {
    private final WiFip2pConnectListener mListener;

    public WiFip2pConnectCallback(WiFip2pConnectListener listener) {
        mListener = listener;
    }

    @Override
    public void onConnected(String deviceId, String extra) {
        if (mListener != null) {
            mListener.onWiFip2pConnected(deviceId);
        }
    }

    @Override
    public void onConnectedFailed(String deviceId, int reason) {
        if (mListener != null) {
            // The device id is dropped here; the app listener receives only the reason code.
            mListener.onWiFip2pConnectFailed(reason);
        }
    }

    @Override
    public void onDisconnected(String deviceId) {
        if (mListener != null) {
            mListener.onWiFip2pDisconnected(deviceId);
        }
    }
}

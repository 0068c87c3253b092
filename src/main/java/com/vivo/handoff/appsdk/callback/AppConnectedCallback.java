package com.vivo.handoff.appsdk.callback;

import android.content.Context;

import com.vivo.handoff.IAppConnectedCallback;
import com.vivo.handoff.appsdk.listener.HandOffListener;
import com.vivo.handoff.connectbase.connect.device.wifip2p.IWiFip2pConnect;

import logging.LogHelper;

/**
 * Told by the hand-off service when the app's counterpart on a device connects or drops; passes it
 * on to the app's hand-off listener. A drop also ends the WiFi P2P link of that device.
 */
public class AppConnectedCallback extends IAppConnectedCallback.Stub {
    private static final String TAG = "AppConnectedCallback";

    private final Context mContext;
    private final HandOffListener mHandOffListener;
    private final IWiFip2pConnect.ConnectWiFip2pCallBack mWiFip2pConnectCallback;

    public AppConnectedCallback(Context context, HandOffListener handOffListener,
            IWiFip2pConnect.ConnectWiFip2pCallBack wiFip2pConnectCallback) {
        mContext = context;
        mHandOffListener = handOffListener;
        mWiFip2pConnectCallback = wiFip2pConnectCallback;
    }

    @Override
    public void onAppConnected(String deviceId, String json) {
        LogHelper.debug(TAG, "onAppConnected dd:%s", deviceId);
        if (mHandOffListener != null) {
            mHandOffListener.onHandOffConnected(deviceId, json);
        }
    }

    @Override
    public void onAppDisconnected(String deviceId) {
        LogHelper.debug(TAG, "onAppDisconnected dd:%s", deviceId);
        if (mWiFip2pConnectCallback != null) {
            mWiFip2pConnectCallback.onDisconnected(deviceId);
        }
        if (mHandOffListener != null) {
            mHandOffListener.onHandOffDisconnected(deviceId);
        }
    }
}

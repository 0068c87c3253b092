package com.vivo.handoff.appsdk.listener;

/** The app's hand-off link to another device: connected, dropped, and the hand-off setting. */
public interface HandOffListener {
    void onHandOffConnected(String deviceId, String json);

    void onHandOffDisconnected(String deviceId);

    void onHandOffSettingChanged(boolean enable);
}

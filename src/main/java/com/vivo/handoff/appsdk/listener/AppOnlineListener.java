package com.vivo.handoff.appsdk.listener;

/** The app's counterpart on another device comes online or goes offline. */
public interface AppOnlineListener {
    void onAppOnline(String deviceId);

    void onAppOffline(String deviceId);
}

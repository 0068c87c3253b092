package com.vivo.handoff.appsdk.listener;

import com.vivo.handoff.service.aidl.HandoffDevice;

/** Devices that come online or go offline for hand-off. */
public interface RemoteDeviceOnlineStatusListener {
    void onRemoteDeviceOnline(HandoffDevice device);

    void onRemoteDeviceOffline(HandoffDevice device);
}

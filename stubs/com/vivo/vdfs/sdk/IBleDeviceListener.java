package com.vivo.vdfs.sdk;

import com.vivo.vdfs.DeviceDiscovery.VDDeviceInfo;

/** Stand-in for the distributed-device SDK's listener for Bluetooth links and their data. */
public interface IBleDeviceListener {
    void onConnect(String deviceFlag, int status, VDDeviceInfo device);

    void onDisconnect(String device);

    void onReceive(String device, String data);

    void onSendStatus(String device, int status);
}

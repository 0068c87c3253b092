package com.vivo.vdfs.sdk;

import com.vivo.vdfs.DeviceDiscovery.VDDeviceInfo;

/** Stand-in for the distributed-device SDK's listener for devices found, lost, online and offline. */
public interface IDeviceChangeListener {
    void onFoundP2PDevice(VDDeviceInfo device);

    void onLostP2PDevice(VDDeviceInfo device);

    void onVDDeviceOnline(VDDeviceInfo device);

    void onVDDeviceOffline(VDDeviceInfo device);
}

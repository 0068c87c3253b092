package com.vivo.vdfs.sdk;

import com.vivo.vdfs.DeviceDiscovery.VDDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the distributed-device SDK's device manager. Without the vendor's service no
 * other device is ever found: the lists are empty and links and sends fail (status -1).
 */
public class DistributedDeviceManager {

    private final List<IDeviceChangeListener> deviceListeners = new CopyOnWriteArrayList<>();
    private final List<IBleDeviceListener> bleListeners = new CopyOnWriteArrayList<>();
    private boolean discovering;
    private int appProcessState;

    DistributedDeviceManager() {
    }

    public void startDiscovery() {
        discovering = true;
    }

    public void stopDiscovery() {
        discovering = false;
    }

    public List<VDDeviceInfo> getAllVDDevices() {
        return new ArrayList<>();
    }

    public VDDeviceInfo getVDLocalDevice() {
        return null;
    }

    public void registerDeviceChangeListener(IDeviceChangeListener listener) {
        if (listener != null && !deviceListeners.contains(listener)) {
            deviceListeners.add(listener);
        }
    }

    public void unregisterDeviceChangeListener(IDeviceChangeListener listener) {
        deviceListeners.remove(listener);
    }

    public void registerBleDeviceListener(IBleDeviceListener listener) {
        if (listener != null && !bleListeners.contains(listener)) {
            bleListeners.add(listener);
        }
    }

    public void unregisterBleDeviceListener(IBleDeviceListener listener) {
        bleListeners.remove(listener);
    }

    /** No such device: the Bluetooth listeners hear a failed link (status -1). */
    public void connectBleDevice(String deviceFlag, String bleDeviceId, boolean autoConnect) {
        for (IBleDeviceListener l : bleListeners) {
            l.onConnect(bleDeviceId, -1, null);
        }
    }

    public void disconnectBleDevice(String bleDeviceId) {
        for (IBleDeviceListener l : bleListeners) {
            l.onDisconnect(bleDeviceId);
        }
    }

    /** No such device: the Bluetooth listeners hear a failed send (status -1). */
    public void sendData(String bleDeviceId, String message) {
        for (IBleDeviceListener l : bleListeners) {
            l.onSendStatus(bleDeviceId, -1);
        }
    }

    public void updateAppProcessState(int state) {
        appProcessState = state;
    }
}

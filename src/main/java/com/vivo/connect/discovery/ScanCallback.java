package com.vivo.connect.discovery;

/**
 * Devices that a scan finds and loses.
 */
public abstract class ScanCallback {
    public abstract void onFound(String deviceId, ScanInfo scanInfo);

    public abstract void onLost(String deviceId);
}

/*
 * Plain holder that a scan fills in. toString prints every field, and
 * DeviceLinkManager.notifyFoundDevice takes one but does not forward it.
 */
package com.vivo.vsync.sdk.device;

/** What a scan reports about a device. */
public class VScanInfo {
    public String deviceId;
    public String deviceName;
    public int deviceType;
    public int rssi;

    @Override
    public String toString() {
        return "VScanInfo{deviceId=" + deviceId + ", deviceName=" + deviceName + ", deviceType=" + deviceType + ", rssi=" + rssi + "}";
    }
}

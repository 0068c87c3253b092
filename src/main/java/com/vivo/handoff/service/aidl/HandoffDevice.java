package com.vivo.handoff.service.aidl;

/** A device the hand-off service lists as online (JSON from getOnlineDeviceList). */
public class HandoffDevice {
    public String deviceId;
    public String deviceName;
    public int deviceType;

    @Override
    public String toString() {
        return "HandoffDevice{deviceId=" + deviceId + ", deviceName=" + deviceName + ", deviceType=" + deviceType + "}";
    }
}

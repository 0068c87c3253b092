package com.vivo.vsync.sdk.device;

/** What a link knows about a connection: the peer's id and name and the link's extra text. */
public class VConnectionInfo {
    public String deviceId;
    public String deviceName;
    public String extraInfo;

    @Override
    public String toString() {
        return "VConnectionInfo{deviceId=" + deviceId + ", deviceName=" + deviceName + ", extraInfo=" + extraInfo + "}";
    }
}

package com.vivo.connect;

/**
 * Session state of a connection checked with checkConnectState: status 0 means the session is up. The connection service sends it as JSON (see JsonUtils).
 */
public class CheckSessionResult {
    private int status;
    private String deviceId;

    public int getStatus() {
        return status;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "CheckSessionResult{status=" + status + ", deviceId=" + deviceId + "}";
    }
}

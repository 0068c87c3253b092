package com.vivo.connect;

/**
 * Outcome of a connection attempt: status 0 is success. The connection service sends it as JSON (see JsonUtils).
 */
public class ConnectionResult {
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
        return "ConnectionResult{status=" + status + ", deviceId=" + deviceId + "}";
    }
}

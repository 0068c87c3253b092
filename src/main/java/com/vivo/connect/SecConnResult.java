package com.vivo.connect;

/**
 * Outcome of switching to a secure connection: status 0 is success. The connection service sends it as JSON (see JsonUtils).
 */
public class SecConnResult {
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
        return "SecConnResult{status=" + status + ", deviceId=" + deviceId + "}";
    }
}

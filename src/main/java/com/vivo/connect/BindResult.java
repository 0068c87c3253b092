package com.vivo.connect;

/**
 * Outcome of a bind or unbind request: status 0 is success. The connection service sends it as JSON (see JsonUtils).
 */
public class BindResult {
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
        return "BindResult{status=" + status + ", deviceId=" + deviceId + "}";
    }
}

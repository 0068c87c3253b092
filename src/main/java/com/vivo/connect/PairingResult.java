package com.vivo.connect;

/**
 * Outcome of a pairing request: status 0 is success. The connection service sends it as JSON (see JsonUtils).
 */
public class PairingResult {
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
        return "PairingResult{status=" + status + ", deviceId=" + deviceId + "}";
    }
}

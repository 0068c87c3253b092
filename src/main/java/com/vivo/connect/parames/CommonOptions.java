package com.vivo.connect.parames;

/**
 * Names one connection (service and remote device) for disconnect, accept and reject. Sent to the
 * connection service as JSON.
 */
public class CommonOptions {
    private String serviceId;
    private String deviceId;

    public String getServiceId() {
        return serviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        return "CommonOptions{serviceId=" + serviceId + ", deviceId=" + deviceId + "}";
    }
}

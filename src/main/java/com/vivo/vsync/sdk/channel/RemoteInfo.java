/*
 * Names a remote endpoint by device id and service id, written as "deviceId&serviceId".
 * createRemoteInfo parses that form, and getRemoteInfoString rebuilds it, or returns null when the
 * service id is empty. Equality compares the joined string plus the device id, hashCode uses only
 * the joined string, and version takes part in neither.
 */
package com.vivo.vsync.sdk.channel;

import android.text.TextUtils;

/**
 * 远端信息
 */
public class RemoteInfo {
    private String deviceId;
    private String serviceId;
    private int version;

    public static RemoteInfo createRemoteInfo(String remoteInfoStr) {
        RemoteInfo info = new RemoteInfo();
        info.parseRemoteInfo(remoteInfoStr);
        return info;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof RemoteInfo)) {
            return false;
        }
        RemoteInfo info = (RemoteInfo) obj;
        // The device id is compared too, so two instances that both lack a service id (both joined
        // strings null) are equal only when their device ids match.
        return TextUtils.equals(getRemoteInfoString(), info.getRemoteInfoString())
                && TextUtils.equals(getDeviceId(), info.getDeviceId());
    }

    @Override
    public int hashCode() {
        String remoteInfoString = getRemoteInfoString();
        // Equal objects always share the joined string, so this stays consistent with equals.
        return remoteInfoString == null ? 0 : remoteInfoString.hashCode();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRemoteInfoString() {
        if (TextUtils.isEmpty(getServiceId())) {
            return null;
        }
        // A null device id gives "null&svc".
        return getDeviceId() + "&" + getServiceId();
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Null or empty input throws IllegalArgumentException; "dev1&svc" gives deviceId "dev1" and
     * serviceId "svc", anything after a second "&" is ignored, and "dev1" or "dev1&" yields one
     * element (split drops trailing empties), so values[1] throws ArrayIndexOutOfBoundsException.
     */
    public void parseRemoteInfo(String remoteInfoStr) {

        if (TextUtils.isEmpty(remoteInfoStr)) {
            throw new IllegalArgumentException();
        }
        String[] values = remoteInfoStr.split("&");
        deviceId = values[0];
        serviceId = values[1];

    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RemoteInfo{");
        sb.append("version=").append(version);
        sb.append(", dd='").append(deviceId).append('\'');
        sb.append(", serviceId='").append(serviceId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}

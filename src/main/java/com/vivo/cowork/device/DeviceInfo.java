/*
 * Parcelable record of one device passed between processes: five strings for ids and name, then
 * three int codes for type, status and connect type. The Parcel constructor and writeToParcel must
 * keep the same field order, and the getters and setDeviceStatus read or change single fields
 * without any checks.
 */
package com.vivo.cowork.device;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device as the distributed-device service reports it to the device listeners: its ids, name,
 * type, status and how it is connected.
 */
public class DeviceInfo implements Parcelable {
    private String deviceId;
    private String bleDeviceId;
    private String devUUID;
    private String devVAID;
    private String deviceName;
    private int deviceType;
    private int deviceStatus;
    private int connectType;

    public DeviceInfo() {
    }

    /**
     * Strings are read before ints, mirroring writeToParcel; a field added on one side only shifts
     * every later value, so that deviceType would then read the int meant for deviceStatus.
     */
    protected DeviceInfo(Parcel in) {
        deviceId = in.readString();
        bleDeviceId = in.readString();
        devUUID = in.readString();
        devVAID = in.readString();
        deviceName = in.readString();
        deviceType = in.readInt();
        deviceStatus = in.readInt();
        connectType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(bleDeviceId);
        dest.writeString(devUUID);
        dest.writeString(devVAID);
        dest.writeString(deviceName);
        dest.writeInt(deviceType);
        dest.writeInt(deviceStatus);
        dest.writeInt(connectType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public String getDeviceId() {
        return deviceId;
    }

    public String getBleDeviceId() {
        return bleDeviceId;
    }

    public String getDevUUID() {
        return devUUID;
    }

    public String getDevVAID() {
        return devVAID;
    }

    public int getConnectType() {
        return connectType;
    }

    /**
     * Changes only this copy; the new status reaches another process only if the object is written
     * to a Parcel again.
     */
    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}

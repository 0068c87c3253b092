/*
 * Holds a device's id and name and carries them between processes as a Parcelable; the Parcel
 * constructor must read the fields in the order writeToParcel writes them.
 */
package com.vivo.connbase.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A classic-Bluetooth device connected to this one, as the connection service lists it.
 */
public class BrDeviceInfo implements Parcelable {
    private String deviceId;
    private String deviceName;

    public BrDeviceInfo() {
    }

    protected BrDeviceInfo(Parcel in) {
        // Reads deviceId, then deviceName, mirroring writeToParcel; swapping the order would swap
        // the values.
        deviceId = in.readString();
        deviceName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    /**
     * Parcel uses this to rebuild instances and arrays of them on the receiving side.
     */
    public static final Creator<BrDeviceInfo> CREATOR = new Creator<BrDeviceInfo>() {
        @Override
        public BrDeviceInfo createFromParcel(Parcel in) {
            return new BrDeviceInfo(in);
        }

        @Override
        public BrDeviceInfo[] newArray(int size) {
            return new BrDeviceInfo[size];
        }
    };

    @Override
    public String toString() {
        return "BrDeviceInfo{deviceId=" + deviceId + ", deviceName=" + deviceName + "}";
    }
}

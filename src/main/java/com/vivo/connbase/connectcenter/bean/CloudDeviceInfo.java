/*
 * Holds a device's id and name and moves them across processes as a Parcelable; reading and
 * writing must keep the same field order.
 */
package com.vivo.connbase.connectcenter.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device bound to the signed-in account, as the connection service lists it.
 */
public class CloudDeviceInfo implements Parcelable {
    private String deviceId;
    private String deviceName;

    public CloudDeviceInfo() {
    }

    protected CloudDeviceInfo(Parcel in) {
        // Same order as writeToParcel: id first, then name, or the two values are swapped.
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
        // No file descriptors inside, so no content flags.
        return 0;
    }

    /**
     * Needed by Parcel to create instances and typed arrays when unparceling.
     */
    public static final Creator<CloudDeviceInfo> CREATOR = new Creator<CloudDeviceInfo>() {
        @Override
        public CloudDeviceInfo createFromParcel(Parcel in) {
            return new CloudDeviceInfo(in);
        }

        @Override
        public CloudDeviceInfo[] newArray(int size) {
            return new CloudDeviceInfo[size];
        }
    };

    @Override
    public String toString() {
        return "CloudDeviceInfo{deviceId=" + deviceId + ", deviceName=" + deviceName + "}";
    }
}

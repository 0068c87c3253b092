/*
 * Parcelable record of a discovered connectable device, rebuilt from a Parcel by CREATOR and
 * written back by writeToParcel in one fixed field order. equals and hashCode depend only on uuid
 * and deviceId.
 */
package com.vivo.pcsuite.pcconnect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 发现的连接设备详情
 */

public class Device implements Parcelable {
  
  
  // 默认设备类型
  private static final int TYPE_DEVICE_LINKER = 4;
  
  private String deviceAddress;// 设备地址
  private String deviceName;    // 设备名
  private boolean isOd;
  
  private int signal;            // 信号
  private int version;             //版本
  
  private int band;
  private String userName;
  private String uuid;
  private int deviceType = TYPE_DEVICE_LINKER;  // 设备类型
  private String deviceId;
  
  
  /**
   * Reads the fields in exactly the order writeToParcel writes them: address, name, isOd, signal,
   * version, band, userName, uuid, deviceType, deviceId. Adding or moving a field on one side only
   * shifts every later read.
   */
  protected Device(Parcel in) {
    deviceAddress = in.readString();
    deviceName = in.readString();
    // isOd is sent as one byte, 1 for true and 0 for false.
    isOd = in.readByte() != 0;
    signal = in.readInt();
    version = in.readInt();
    band = in.readInt();
    userName = in.readString();
    uuid = in.readString();
    deviceType = in.readInt();
    deviceId = in.readString();
  }
  
  public static final Creator<Device> CREATOR = new Creator<Device>() {
    @Override
    public Device createFromParcel(Parcel in) {
      return new Device(in);
    }
    
    @Override
    public Device[] newArray(int size) {
      return new Device[size];
    }
  };
  
  public String getUuid() {
    return uuid;
  }
  
  public int getBand() {
    return band;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  public String getDeviceAddress() {
    return deviceAddress;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Device device = (Device) o;
    // Name, signal and the other fields are ignored, so two scans of the same device with
    // different signal strengths compare equal and a HashSet keeps the first one. This instance's
    // uuid and deviceId must be non-null, while the other's may be null.
    return uuid.equals(device.uuid)
      && deviceId.equals(device.deviceId);
  }
  
  public String getDeviceName() {
    return deviceName;
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(uuid, deviceId);
  }
  
  public int getDeviceType() {
    return deviceType;
  }
  
  public int getSignal() {
    return signal;
  }
  
  public String getUserName() {
    return userName;
  }
  
  public int getVersion() {
    return version;
  }
  
  public boolean isOd() {
    return isOd;
  }
  
  @Override
  public String toString() {
    // Logs the name, the flags and the numeric fields, but not the address, uuid or deviceId.
    return "Device{"
      + ", deviceName='" + deviceName + '\''
      + ", isOd=" + isOd
      + ", signal=" + signal
      + ", version=" + version
      + ", band=" + band
      + ", userName='" + userName + '\''
      + ", deviceType='" + deviceType + '\''
      + '}';
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(deviceAddress);
    dest.writeString(deviceName);
    dest.writeByte((byte) (isOd ? 1 : 0));
    dest.writeInt(signal);
    dest.writeInt(version);
    dest.writeInt(band);
    dest.writeString(userName);
    dest.writeString(uuid);
    dest.writeInt(deviceType);
    dest.writeString(deviceId);
  }
}

/*
 * Serializable value object describing one device: its model name, type and last report time,
 * whether it is the current device, and how its icon is chosen and fetched.
 */
package com.android.notes.clouddevice;

import java.io.Serializable;

public class DeviceBean implements Serializable {

    /**
     * Device type codes stored in deviceType; only the cloud code is negative, which keeps it
     * apart from the physical device kinds 0 to 3.
     */
    public static final int DEVICE_TYPE_PHONE = 0;
    public static final int DEVICE_TYPE_PAD = 1;
    public static final int DEVICE_TYPE_FOLD = 2;
    public static final int DEVICE_TYPE_PC = 3;
    /**
     * The guide view gives this code to the cloud entry it adds to its list.
     */
    public static final int DEVICE_TYPE_CLOUD = -1;

    // 设备型号
    private String model;
    // 设备类型
    private int deviceType;
    // 上次上报时间
    private long lastReportTime;
    // 是否为当前设备
    private boolean currentDevice;
    // 是否使用默认图标
    private boolean defaultImage;
    // 图标来源
    private int imageOrigin;
    // 设备图标链接
    private String modelImageUrl;

    public int getDeviceType() {
        return deviceType;
    }

    public int getImageOrigin() {
        return imageOrigin;
    }

    public long getLastReportTime() {
        return lastReportTime;
    }

    public String getModel() {
        return model;
    }

    public String getModelImageUrl() {
        return modelImageUrl;
    }

    public boolean isCurrentDevice() {
        return currentDevice;
    }

    public boolean isDefaultImage() {
        return defaultImage;
    }

    public void setCurrentDevice(boolean currentDevice) {
        this.currentDevice = currentDevice;
    }

    public void setDefaultImage(boolean defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setImageOrigin(int imageOrigin) {
        this.imageOrigin = imageOrigin;
    }

    public void setLastReportTime(long lastReportTime) {
        this.lastReportTime = lastReportTime;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelImageUrl(String modelImageUrl) {
        this.modelImageUrl = modelImageUrl;
    }
}

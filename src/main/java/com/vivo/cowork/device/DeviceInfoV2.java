/*
 * A plain mutable holder for one device's identifiers, display name, type, source, naming form,
 * same-account flag and Bluetooth signal value, read and written only through its getters and
 * setters.
 */
package com.vivo.cowork.device;

import kp.DdsLogger;

public class DeviceInfoV2 {

    /**
     * Identifier printed through DdsLogger.mask in toString, like mDevUUID and mDevVAID.
     */
    private String mBleDeviceId; // 设备id

    private String mDevUUID;

    private String mDevVAID; // vaid码

    private int mDevSource;

    private int mDevType;

    private String mDevName; // 设备名字

    private int mDeviceNameForm; // 设备命名格式

    private boolean mIsSameAccount; // 是否是同一个账号

    private int mBTSignal; // 蓝牙信号

    /**
     * Leaves every field at its Java default: null strings, zero ints and false for the account
     * flag.
     */
    public DeviceInfoV2() {
    }

    /**
     * Sets only five fields, so mDevUUID stays null and mDevSource, mDeviceNameForm and mBTSignal
     * stay 0 until their setters are called.
     */
    public DeviceInfoV2(String bleDeviceId, String devVaId, int devType, String devName, boolean isSameAccount) {
        this.mBleDeviceId = bleDeviceId;
        this.mDevVAID = devVaId;
        this.mDevType = devType;
        this.mDevName = devName;
        this.mIsSameAccount = isSameAccount;
    }

    public int getBTSignal() {
        return this.mBTSignal;
    }

    public String getBleDeviceId() {
        return this.mBleDeviceId;
    }

    public String getDevName() {
        return this.mDevName;
    }

    public int getDevSource() {
        return this.mDevSource;
    }

    public int getDevType() {
        return this.mDevType;
    }

    public String getDevUUID() {
        return this.mDevUUID;
    }

    public String getDevVAID() {
        return this.mDevVAID;
    }

    public int getDeviceNameForm() {
        return this.mDeviceNameForm;
    }

    public boolean isSameAccount() {
        return this.mIsSameAccount;
    }

    public void setBTSignal(int btSignal) {
        this.mBTSignal = btSignal;
    }

    public void setBleDeviceId(String bleDeviceId) {
        this.mBleDeviceId = bleDeviceId;
    }

    public void setDevName(String devName) {
        this.mDevName = devName;
    }

    public void setDevSource(int devSource) {
        this.mDevSource = devSource;
    }

    public void setDevType(int devType) {
        this.mDevType = devType;
    }

    public void setDevUUID(String devUUID) {
        this.mDevUUID = devUUID;
    }

    public void setDevVAID(String devVaId) {
        this.mDevVAID = devVaId;
    }

    public void setDeviceNameForm(int deviceNameForm) {
        this.mDeviceNameForm = deviceNameForm;
    }

    public void setSameAccount(boolean isSameAccount) {
        this.mIsSameAccount = isSameAccount;
    }

    @Override
    public String toString() {
        // The three identifier fields go through DdsLogger.mask, while the name and the numeric
        // and boolean fields are printed as stored, so a null mDevName prints as the text null
        // inside the quotes.
        return "DeviceInfoV2{mBleDeviceId='" + DdsLogger.mask(mBleDeviceId) + "', mDevUUID='" + DdsLogger.mask(mDevUUID) + "', mDevVAID='" + DdsLogger.mask(mDevVAID) + "', mDevSource=" + mDevSource + ", mDevType=" + mDevType + ", mDevName='" + mDevName + "', mDeviceNameForm=" + mDeviceNameForm + ", mIsSameAccount=" + mIsSameAccount + ", mBTSignal=" + mBTSignal + '}';
    }
}

/*
 * Describes one device and carries it between processes as an Android Parcelable. An instance is
 * built in one of four ways: the ten-argument constructor, the empty constructor plus setters,
 * fromDeviceInfoV2, or the Parcel path through CREATOR. writeToParcel, the Parcel constructor and
 * readFromParcel must handle the same fifteen fields in the same order, because a Parcel stores no
 * field names. getConnectStatus turns the bits of mDeviceStatus into a single code.
 */
package com.vivo.proxy.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.cowork.device.DeviceInfoV2;

import hp.BarAnchorHelper;

public class DdsDeviceInfo implements Parcelable {

    private String mDeviceId;

    private String mDeviceName;

    /**
     * The ten-argument constructor leaves this at 0; only the setter, fromDeviceInfoV2 or a Parcel
     * read fill it.
     */
    private int mDeviceNameForm;

    private int mDeviceType;

    /**
     * getConnectStatus reads this both as bit flags (32 and 64) and as the exact value 2.
     */
    private int mDeviceStatus;

    private int mCapability;

    private int mConnectType;

    private String mOpenId;

    private String mWifiIp;

    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * Starts as an empty string, so an instance from either constructor reports "" rather than
     * null until the setter or a Parcel read replaces it, possibly with null.
     */
    private String mAndroidVersion = "";

    /**
     * Sent through a Parcel as one byte, 1 for true and 0 for false; any nonzero byte reads back
     * as true.
     */
    private boolean mIsSameAccount;

    private int mBTSignal;

    private int mDeviceSource;

    /**
     * Fills ten fields. mDeviceNameForm, mIsSameAccount, mBTSignal and mDeviceSource keep their
     * defaults of 0 or false, and mAndroidVersion stays "".
     */
    public DdsDeviceInfo(String deviceId, String deviceName, int deviceType, int deviceStatus,
                         int capability, int connectType, String openId, String wifiIp, int screenWidth, int screenHeight) {
        this.mDeviceId = deviceId;
        this.mDeviceName = deviceName;
        this.mDeviceType = deviceType;
        this.mDeviceStatus = deviceStatus;
        this.mCapability = capability;
        this.mConnectType = connectType;
        this.mOpenId = openId;
        this.mWifiIp = wifiIp;
        this.mScreenWidth = screenWidth;
        this.mScreenHeight = screenHeight;
    }

    public DdsDeviceInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Most neighbours are both ints or both
     * strings, so swapping two reads would give no error and would just put values in the wrong
     * fields.
     */
    public DdsDeviceInfo(Parcel in) {
        this.mDeviceId = in.readString();
        this.mDeviceName = in.readString();
        this.mDeviceNameForm = in.readInt();
        this.mDeviceType = in.readInt();
        this.mDeviceStatus = in.readInt();
        this.mCapability = in.readInt();
        this.mConnectType = in.readInt();
        this.mOpenId = in.readString();
        this.mWifiIp = in.readString();
        this.mScreenWidth = in.readInt();
        this.mScreenHeight = in.readInt();
        this.mAndroidVersion = in.readString();
        this.mIsSameAccount = in.readByte() != 0;
        this.mBTSignal = in.readInt();
        this.mDeviceSource = in.readInt();
    }

    /**
     * Returns null for null input. The id is the VAID unless TextUtils.isEmpty finds it null or
     * "", in which case the BLE id is used; for example, VAID "" with BLE id "b1" gives deviceId
     * "b1".
     */
    public static DdsDeviceInfo fromDeviceInfoV2(DeviceInfoV2 deviceInfoV2) {
        if (deviceInfoV2 == null) {
            return null;
        }
        DdsDeviceInfo deviceInfo = new DdsDeviceInfo();
        if (TextUtils.isEmpty(deviceInfoV2.getDevVAID())) {
            deviceInfo.setDeviceId(deviceInfoV2.getBleDeviceId());
        } else {
            deviceInfo.setDeviceId(deviceInfoV2.getDevVAID());
        }
        deviceInfo.setDeviceName(deviceInfoV2.getDevName());
        deviceInfo.setDeviceNameForm(deviceInfoV2.getDeviceNameForm());
        deviceInfo.setDeviceType(deviceInfoV2.getDevType());
        deviceInfo.setSameAccount(deviceInfoV2.isSameAccount());
        deviceInfo.setBTSignal(deviceInfoV2.getBTSignal());
        deviceInfo.setDeviceSource(deviceInfoV2.getDevSource());

        // These fields are not taken from the DeviceInfoV2 and are set explicitly, so the string
        // fields come out as "" instead of null.
        deviceInfo.setDeviceStatus(0);
        deviceInfo.setCapability(0);
        deviceInfo.setConnectType(0);
        deviceInfo.setOpenId("");
        deviceInfo.setWifiIp("");
        deviceInfo.setScreenWidth(0);
        deviceInfo.setScreenHeight(0);
        deviceInfo.setAndroidVersion("");
        return deviceInfo;
    }


    /**
     * Always 0: no special objects such as file descriptors are flagged.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here sets the layout that the Parcel constructor and readFromParcel must follow;
     * a field added here has to be added at the same spot in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mDeviceId);
        dest.writeString(this.mDeviceName);
        dest.writeInt(this.mDeviceNameForm);
        dest.writeInt(this.mDeviceType);
        dest.writeInt(this.mDeviceStatus);
        dest.writeInt(this.mCapability);
        dest.writeInt(this.mConnectType);
        dest.writeString(this.mOpenId);
        dest.writeString(this.mWifiIp);
        dest.writeInt(this.mScreenWidth);
        dest.writeInt(this.mScreenHeight);
        dest.writeString(this.mAndroidVersion);
        dest.writeByte((byte) (this.mIsSameAccount ? 1 : 0));
        dest.writeInt(this.mBTSignal);
        dest.writeInt(this.mDeviceSource);
    }

    /**
     * Same reads in the same order as the Parcel constructor, but refills this existing instance
     * instead of making a new one.
     */
    public void readFromParcel(Parcel source) {
        this.mDeviceId = source.readString();
        this.mDeviceName = source.readString();
        this.mDeviceNameForm = source.readInt();
        this.mDeviceType = source.readInt();
        this.mDeviceStatus = source.readInt();
        this.mCapability = source.readInt();
        this.mConnectType = source.readInt();
        this.mOpenId = source.readString();
        this.mWifiIp = source.readString();
        this.mScreenWidth = source.readInt();
        this.mScreenHeight = source.readInt();
        this.mAndroidVersion = source.readString();
        this.mIsSameAccount = source.readByte() != 0;
        this.mBTSignal = source.readInt();
        this.mDeviceSource = source.readInt();
    }

    /**
     * The Parcelable framework finds this public static field by its name, CREATOR; each read goes
     * through the Parcel constructor.
     */
    public static final Creator<DdsDeviceInfo> CREATOR = new Creator<DdsDeviceInfo>() {
        @Override
        public DdsDeviceInfo createFromParcel(Parcel source) {
            return new DdsDeviceInfo(source);
        }

        @Override
        public DdsDeviceInfo[] newArray(int size) {
            return new DdsDeviceInfo[size];
        }
    };

    public String getAndroidVersion() {
        return mAndroidVersion;
    }

    public int getBTSignal() {
        return mBTSignal;
    }

    public int getCapability() {
        return mCapability;
    }

    /**
     * Bit 32 is checked first, then bit 64, then the exact value 2, and anything else gives -1.
     * Examples: status 96 (32 and 64 both set) gives 101, status 64 gives 103, status 2 gives 101,
     * status 0 gives -1, and status 3 gives -1 because 2 must match exactly.
     */
    public int getConnectStatus() {
        int cid = -1;
        if ((getDeviceStatus() & 32) == 32) {
            cid = 101;
        } else if ((getDeviceStatus() & 64) == 64) {
            cid = 103;
        } else if (getDeviceStatus() == 2) {
            cid = 101;
        }
        return cid;
    }

    public int getConnectType() {
        return mConnectType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public int getDeviceNameForm() {
        return mDeviceNameForm;
    }

    public int getDeviceSource() {
        return mDeviceSource;
    }

    public int getDeviceStatus() {
        return mDeviceStatus;
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public String getWifiIp() {
        return mWifiIp;
    }

    public boolean isSameAccount() {
        return mIsSameAccount;
    }

    public void setAndroidVersion(String androidVersion) {
        this.mAndroidVersion = androidVersion;
    }

    public void setBTSignal(int BTSignal) {
        this.mBTSignal = BTSignal;
    }

    public void setCapability(int capability) {
        this.mCapability = capability;
    }

    public void setConnectType(int connectType) {
        this.mConnectType = connectType;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }

    public void setDeviceNameForm(int deviceNameForm) {
        this.mDeviceNameForm = deviceNameForm;
    }

    public void setDeviceSource(int deviceSource) {
        this.mDeviceSource = deviceSource;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.mDeviceStatus = deviceStatus;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public void setSameAccount(boolean sameAccount) {
        this.mIsSameAccount = sameAccount;
    }

    public void setScreenHeight(int screenHeight) {
        this.mScreenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    public void setWifiIp(String wifiIp) {
        this.mWifiIp = wifiIp;
    }

    /**
     * mDeviceId, mOpenId and mWifiIp go through BarAnchorHelper.append, and the builder it returns
     * carries the next segment. Every other field is appended directly with its name as the label.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("DdsDeviceInfo{mDeviceId=");
        StringBuilder builder1 = BarAnchorHelper.append(mDeviceId, builder, ", mDeviceName=")
                .append(mDeviceName)
                .append(", mDeviceNameForm=").append(mDeviceNameForm)
                .append(", mDeviceType=").append(mDeviceType)
                .append(", mDeviceStatus=").append(mDeviceStatus)
                .append(", mCapability=").append(mCapability)
                .append(", mConnectType=").append(mConnectType)
                .append(", mOpenId=");
        StringBuilder builder2 = BarAnchorHelper.append(mOpenId, builder1, ", mWifiIp=");
        return BarAnchorHelper.append(mWifiIp, builder2, ", mScreenWidth=")
                .append(mScreenWidth)
                .append(", mScreenHeight=").append(mScreenHeight)
                .append(", mAndroidVersion=").append(mAndroidVersion)
                .append(", mIsSameAccount=").append(mIsSameAccount)
                .append(", mBTSignal=").append(mBTSignal)
                .append(", mDeviceSource=").append(mDeviceSource)
                .append('}')
                .toString();
    }
}

/*
 * Carries the details of an NFC touch between two devices and moves them three ways: as JSON
 * through Gson's @SerializedName keys, across processes as an Android Parcel, and built in code
 * through the nested Builder. writeToParcel, the Parcel constructor and readFromParcel must handle
 * the fields in the same order and with the same types, because a Parcel holds no field names.
 * sequenceId and touchVersion are not part of that order, so they come back as 0 after a Parcel
 * round trip. Builder.build fills a new instance through the setters and never sets isPassive,
 * which leaves it false.
 */
package com.vivo.connbase.nfc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NfcTouchedInfo implements Parcelable {
    /**
     * Several JSON keys differ from the field names, e.g. realVivoNickName uses real_nick_name and
     * isPassive uses isPassive. Renaming a field does not affect Gson, but changing a key changes
     * the JSON this class reads and writes.
     */
    @SerializedName("service_id")
    private String serviceId;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;
    @SerializedName("self_vivo_nick_name")
    private String selfVivoNickName;
    @SerializedName("open_id")
    private String openId;
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("extra")
    private String extra;
    @SerializedName("is_transfer_scene")
    private boolean isTransferScene;
    @SerializedName("device_type")
    private int deviceType;
    @SerializedName("sequence_id")
    private long sequenceId;
    @SerializedName("touch_version")
    private long touchVersion;
    @SerializedName("is_local")
    private boolean isLocal;
    @SerializedName("isPassive")
    private boolean isPassive;
    @SerializedName("real_nick_name")
    private String realVivoNickName;
    @SerializedName("remot_device_type")
    private int remotDeviceType;
    @SerializedName("token")
    private String token;

    /**
     * Private, so outside code gets instances through Builder, Gson or CREATOR; Gson can call a
     * no-arg constructor even when it is private.
     */
    private NfcTouchedInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: six strings, a byte for
     * isTransferScene, two strings, an int, bytes for isPassive then isLocal, a string, an int, a
     * string. Any non-zero byte reads as true. sequenceId and touchVersion are not read here, so
     * they stay 0.
     */
    protected NfcTouchedInfo(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        serviceId = in.readString();
        selfAvatarUrl = in.readString();
        selfVivoNickName = in.readString();
        packageName = in.readString();
        isTransferScene = in.readByte() != 0;
        openId = in.readString();
        extra = in.readString();
        deviceType = in.readInt();
        isPassive = in.readByte() != 0;
        isLocal = in.readByte() != 0;
        realVivoNickName = in.readString();
        remotDeviceType = in.readInt();
        token = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array whose
     * slots are all null.
     */
    public static final Creator<NfcTouchedInfo> CREATOR = new Creator<NfcTouchedInfo>() {
        @Override
        public NfcTouchedInfo createFromParcel(Parcel in) {
            return new NfcTouchedInfo(in);
        }

        @Override
        public NfcTouchedInfo[] newArray(int size) {
            return new NfcTouchedInfo[size];
        }
    };

    public String getToken() {
        return token;
    }

    /**
     * Refills this existing object in the same order as the Parcel constructor. sequenceId and
     * touchVersion keep whatever values they already had, because the Parcel does not carry them.
     */
    public void readFromParcel(Parcel in) {
        deviceId = in.readString();
        deviceName = in.readString();
        serviceId = in.readString();
        selfAvatarUrl = in.readString();
        selfVivoNickName = in.readString();
        packageName = in.readString();
        isTransferScene = in.readByte() != 0;
        openId = in.readString();
        extra = in.readString();
        deviceType = in.readInt();
        isPassive = in.readByte() != 0;
        isLocal = in.readByte() != 0;
        realVivoNickName = in.readString();
        remotDeviceType = in.readInt();
        token = in.readString();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean isTransferScene() {
        return isTransferScene;
    }

    public String getExtra() {
        return extra;
    }

    public long getSequenceId() {
        return sequenceId;
    }

    /**
     * touchVersion has no setter, so only Builder.build or Gson reading touch_version can give it
     * a value.
     */
    public long getTouchVersion() {
        return touchVersion;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean isPassive() {
        return isPassive;
    }

    public String getRealVivoNickName() {
        return realVivoNickName;
    }

    public int getRemotDeviceType() {
        return remotDeviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    public void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTransferScene(boolean transferScene) {
        isTransferScene = transferScene;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public void setPassive(boolean passive) {
        isPassive = passive;
    }

    public void setRealVivoNickName(String realVivoNickName) {
        this.realVivoNickName = realVivoNickName;
    }

    public void setRemotDeviceType(int remotDeviceType) {
        this.remotDeviceType = remotDeviceType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * deviceId and serviceId are printed under the labels dd and sd; openId, selfVivoNickName and
     * isLocal are not printed.
     */
    @Override
    public String toString() {
        return "NfcTouchedInfo{" +
                "dd='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", sd='" + serviceId + '\'' +
                ", selfAvatar='" + selfAvatarUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", extra='" + extra + '\'' +
                ", deviceType=" + deviceType +
                ", isTransferScene=" + isTransferScene +
                ", sequenceId=" + sequenceId +
                ", touchVersion=" + touchVersion +
                ", isPassive=" + isPassive +
                ", realVivoNickName=" + realVivoNickName +
                ", remotDeviceType=" + remotDeviceType +
                ", token=" + token +
                '}';
    }

    /**
     * The order and types of these writes define the Parcel layout. A field added here must be
     * read at the same position in both the Parcel constructor and readFromParcel, or every later
     * field is misread. Example: isTransferScene=true is written as byte 1 and read back as 1 !=
     * 0, which is true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(deviceName);
        dest.writeString(serviceId);
        dest.writeString(selfAvatarUrl);
        dest.writeString(selfVivoNickName);
        dest.writeString(packageName);
        dest.writeByte((byte) (isTransferScene ? 1 : 0));
        dest.writeString(openId);
        dest.writeString(extra);
        dest.writeInt(deviceType);
        dest.writeByte((byte) (isPassive ? 1 : 0));
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeString(realVivoNickName);
        dest.writeInt(remotDeviceType);
        dest.writeString(token);
    }

    /**
     * Collects values in its own fields and copies them into a fresh NfcTouchedInfo on each build
     * call, so one Builder can produce several independent instances. It has no method for
     * isPassive.
     */
    public static final class Builder {
        private String deviceId;
        private String deviceName;
        private String serviceId;
        private String selfAvatarUrl;
        private String selfVivoNickName;
        private String openId;
        private String packageName;
        private String extra;
        private boolean isTransferScene;
        private int deviceType;
        private long sequenceId;
        private boolean isLocal;
        private long touchVersion;
        private String realVivoNickName;
        private int remotDeviceType;
        private String token;

        public Builder() {
        }

        public Builder withDeviceId(String val) {
            deviceId = val;
            return this;
        }

        public Builder withDeviceName(String val) {
            deviceName = val;
            return this;
        }

        public Builder withServiceId(String val) {
            serviceId = val;
            return this;
        }

        public Builder withSelfAvatarUrl(String val) {
            selfAvatarUrl = val;
            return this;
        }

        public Builder withSelfVivoNickName(String val) {
            selfVivoNickName = val;
            return this;
        }

        public Builder withPackageName(String val) {
            packageName = val;
            return this;
        }

        public Builder withOpenId(String val) {
            openId = val;
            return this;
        }

        public Builder withExtra(String val) {
            extra = val;
            return this;
        }

        public Builder withIsTransferScene(boolean val) {
            isTransferScene = val;
            return this;
        }

        public Builder withDeviceType(int val) {
            deviceType = val;
            return this;
        }

        public Builder withSequenceId(long val) {
            sequenceId = val;
            return this;
        }

        public Builder withIsLocal(boolean val) {
            isLocal = val;
            return this;
        }

        /**
         * Together with Gson, the only way to supply the touch version, since NfcTouchedInfo has
         * no public setter for it.
         */
        public Builder withTouchVersion(long touchVersion) {
            this.touchVersion = touchVersion;
            return this;
        }

        public Builder withRealVivoNickName(String realVivoNickName) {
            this.realVivoNickName = realVivoNickName;
            return this;
        }

        public Builder withRemotDeviceType(int remotDeviceType) {
            this.remotDeviceType = remotDeviceType;
            return this;
        }

        public Builder withToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Any String field not set on the Builder comes out null, numbers come out 0 and booleans
         * false. touchVersion is assigned directly because the outer class has no setter for it; a
         * nested class may access the outer class's private fields.
         */
        public NfcTouchedInfo build() {
            NfcTouchedInfo nfcTouchedInfo = new NfcTouchedInfo();
            nfcTouchedInfo.setDeviceId(deviceId);
            nfcTouchedInfo.setDeviceName(deviceName);
            nfcTouchedInfo.setServiceId(serviceId);
            nfcTouchedInfo.setSelfAvatarUrl(selfAvatarUrl);
            nfcTouchedInfo.setSelfVivoNickName(selfVivoNickName);
            nfcTouchedInfo.setPackageName(packageName);
            nfcTouchedInfo.setOpenId(openId);
            nfcTouchedInfo.setExtra(extra);
            nfcTouchedInfo.setTransferScene(isTransferScene);
            nfcTouchedInfo.setDeviceType(deviceType);
            nfcTouchedInfo.setSequenceId(sequenceId);
            nfcTouchedInfo.setIsLocal(isLocal);
            nfcTouchedInfo.touchVersion = touchVersion;
            nfcTouchedInfo.setRealVivoNickName(realVivoNickName);
            nfcTouchedInfo.setRemotDeviceType(remotDeviceType);
            nfcTouchedInfo.setToken(token);
            return nfcTouchedInfo;
        }
    }
}

/*
 * Describes one discovered device: its name, type, identifiers, network addresses and RSSI, plus
 * account, nickname and avatar details for the remote side and for the local user. Instances are
 * assembled through the nested Builder, which creates one ScanInfo and routes each of its setters
 * to the matching field. Gson can also fill them using the @SerializedName keys. Several fields
 * also have public setters, so a built object can still be changed afterwards. toString is shaped
 * for logging and masks or hides most identifying values before printing them.
 */
package com.vivo.connect.discovery;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.utils.SensitiveLogStringUtils;

import java.util.Arrays;

/**
 * Scan information.
 *
 */
public class ScanInfo {
    /**
     * Name of the device to scan.
     */
    @SerializedName("device_name")
    private String deviceName;

    /**
     * Service ID used for scanning.
     */
    @SerializedName("service_id")
    private String ServiceId;

    /**
     * Type of the device to scan.
     */
    @SerializedName("device_type")
    private int deviceType;


    /**
     * use to tag the discover device openid
     */
    @SerializedName("open_id")
    private String openId;

    /**
     * Customized data used for advertisement.
     */
    @SerializedName("customized_data")
    private byte[] customizedData;

    /**
     * 对方的openid与自身的openid是不是一致
     */
    @SerializedName("is_same_openid")
    private boolean sameOpenId;


    /**
     * 对方的头像信息
     */
    @SerializedName("remote_avatar_url")
    private String remoteAvatarUrl;

    /**
     * 是不是使用的全名称
     */
    @SerializedName("isFullName")
    private boolean isFullName;

    /**
     * 自己的昵称
     */
    @SerializedName("self_vivo_nick_name")
    private String selfVivoNickName;

    /**
     * 自己的头像
     */
    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;
    /**
     * toString prints this only after passing it through SensitiveLogStringUtils.macEncrypt.
     */
    @SerializedName("mac_address")
    private String macAddress;
    /**
     * The Builder assigns this field directly rather than through a setter, and toString prints it
     * unmasked.
     */
    @SerializedName("device_id")
    private String deviceId;
    /**
     * 账号
     */

    @SerializedName("account")
    private String account;

    /**
     * 远端设备的ip 及p2p ip
     */
    @SerializedName("ip_address")
    private String mRemoteIp;
    /**
     * The extra parentheses around the key still yield the string p2p_ip_address; this pairs with
     * mRemoteIp, read from ip_address.
     */
    @SerializedName(("p2p_ip_address"))
    private String mRemoteP2pIp;

    /**
     * 发现的PC端 传递的 token
     */
    @SerializedName("pc_token")
    private String tk;

    /**
     * 发现设备的rssi值
     */
    @SerializedName("rssi")
    private int rssi;
    /**
     * business -id
     */
    @SerializedName("business_id")
    private int businessId;

    /**
     * Private setters like this one are still callable from the nested Builder, which is how code
     * outside the class sets these fields.
     */
    private void setCustomizedData(byte[] customizedData) {
        this.customizedData = customizedData;
    }

    private void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    private void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    private void setOpenId(String openId) {
        this.openId = openId;
    }

    private void setRemoteAvatarUrl(String remoteAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
    }

    private void setSameOpenId(boolean sameOpenId) {
        this.sameOpenId = sameOpenId;
    }

    private void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    private void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    private void setServiceId(String ServiceId) {
        this.ServiceId = ServiceId;
    }

    public String getAccount() {
        return account;
    }

    public int getBusinessId() {
        return businessId;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that modifies it changes this
     * ScanInfo.
     */
    public byte[] getCustomizedData() {
        return customizedData;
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

    public String getMacAddress() {
        return macAddress;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    public String getRemoteIp() {
        return mRemoteIp;
    }

    public String getRemoteP2pIp() {

        return mRemoteP2pIp;
    }

    public int getRssi() {
        return rssi;
    }

    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    public String getServiceId() {
        return ServiceId;
    }

    /**
     * No method in this class assigns tk; its value arrives through the pc_token key when Gson
     * fills the object.
     */
    public String getToken() {
        return tk;
    }

    public boolean isFullName() {
        return isFullName;
    }

    public boolean isSameOpenId() {
        return sameOpenId;
    }

    /**
     * Public, unlike the private setters above. Account, business id, device id, full-name flag,
     * MAC, both IPs and RSSI can therefore be changed on an already built ScanInfo.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFullName(boolean fullName) {
        isFullName = fullName;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setRemoteIp(String ip) {
        this.mRemoteIp = ip;
    }

    public void setRemoteP2pIp(String ip) {
        this.mRemoteP2pIp = ip;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        // openId is shown as its String.hashCode, and tk is shown as *** when present;
        // TextUtils.isEmpty treats null and "" alike, so both print as empty. Device name, own
        // nickname and account go through SensitiveLogStringUtils.mask, the MAC through macEncrypt
        // and both IPs through ipEncrypt. Service id, device id, both avatar URLs and
        // customizedData are printed as they are.
        return "ScanInfo{" + "dn='" + SensitiveLogStringUtils.mask(deviceName) + '\'' + ", sd='" +
                ServiceId + '\'' + ", dt=" + deviceType + ", od='" + (TextUtils.isEmpty(openId) ? "" :
                openId.hashCode()) + '\'' + ", mac='" +
                SensitiveLogStringUtils.macEncrypt(macAddress) + '\'' + ", dd='" + deviceId + '\'' + ", customizedData=" +
                Arrays.toString(customizedData) + ", sd:" + sameOpenId + ", selfAvatar" + selfAvatarUrl +
                ", remoteAvatar=" + remoteAvatarUrl + ", snn=" + SensitiveLogStringUtils.mask(selfVivoNickName) +
                ", account=" + SensitiveLogStringUtils.mask(account) + '\'' + ", p2pRp='" +
                SensitiveLogStringUtils.ipEncrypt(mRemoteP2pIp) + '\'' + ", tk='" + (TextUtils.isEmpty(tk) ? "" : "***") + '\'' +
                ", rssi='" + rssi + '\'' + ", isFullName='" + isFullName + '\'' + ", bi" +
                "='" + businessId + '\'' + ", rp" +
                "='" + SensitiveLogStringUtils.ipEncrypt(getRemoteIp()) + '\'' + '}';
    }

    /**
     * Builder used to create a ScanInfo instance.
     */
    public static final class Builder {
        /**
         * Package-private field holding the one instance this builder fills. build returns it
         * without copying, so builder calls made after build still change it.
         */
        ScanInfo scanInfo;

        public Builder() {
            scanInfo = new ScanInfo();
        }

        /**
         * Builds the ScanInfo instance.
         */
        public ScanInfo build() {
            return scanInfo;
        }

        public Builder setAccount(String account) {
            scanInfo.setAccount(account);
            return this;
        }

        public Builder setBusinessId(int businessId) {
            scanInfo.setBusinessId(businessId);
            return this;
        }

        /**
         * Stores the array reference as given, so later changes by the caller are visible through
         * getCustomizedData.
         */
        public Builder setCustomizedData(byte[] customizedData) {
            scanInfo.setCustomizedData(customizedData);
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            // Writes the field directly, while the neighbouring setters go through ScanInfo's
            // setters; both paths store the value unchanged.
            scanInfo.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            scanInfo.setDeviceName(deviceName);
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            scanInfo.setDeviceType(deviceType);
            return this;
        }

        public Builder setFullName(boolean fullName) {
            scanInfo.setFullName(fullName);
            return this;
        }

        public Builder setMacAddress(String macAddress) {
            scanInfo.setMacAddress(macAddress);
            return this;
        }

        public Builder setOpenId(String openId) {
            scanInfo.setOpenId(openId);
            return this;
        }

        public Builder setRemoteAvatarUrl(String remoteAvatarUrl) {
            scanInfo.setRemoteAvatarUrl(remoteAvatarUrl);
            return this;
        }

        public Builder setRemoteIp(String ip) {
            scanInfo.setRemoteIp(ip);
            return this;
        }

        public Builder setRemoteP2pIp(String ip) {
            scanInfo.setRemoteP2pIp(ip);
            return this;
        }

        /**
         * Any int is accepted; no range check is applied to the RSSI value.
         */
        public Builder setRssi(int rssi) {
            scanInfo.setRssi(rssi);
            return this;
        }

        public Builder setSameOpenId(boolean sameOpenId) {
            scanInfo.setSameOpenId(sameOpenId);
            return this;
        }


        public Builder setSelfAvatarUrl(String selfAvatarUrl) {
            scanInfo.setSelfAvatarUrl(selfAvatarUrl);
            return this;
        }

        public Builder setSelfVivoNickName(String selfVivoNickName) {
            scanInfo.setSelfVivoNickName(selfVivoNickName);
            return this;
        }

        /**
         * Stores into the field named ServiceId, which is serialized under the key service_id.
         */
        public Builder setServiceId(String serviceId) {
            scanInfo.setServiceId(serviceId);
            return this;
        }


    }
}

package com.vivo.connect;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.vivo.connect.utils.SensitiveLogStringUtils;

/**
 * A class to store connection metadata, such as an endpoint's name.
 */
public class ConnectionInfo {

    /**
     * Filled from JSON by Gson using these keys. Several keys differ from the Java names:
     * device_name for endPointName, is_group_owner for p2pGroupOwner and extra_info for extraInfo.
     * Renaming a field is harmless, but changing a key breaks parsing.
     */
    @SerializedName("auth_token")
    private String authToken;
    @SerializedName("device_name")
    private String endPointName;
    @SerializedName("is_incoming_connection")
    private boolean isIncomingConnection;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("self_open_id")
    private String selfOpenId;
    @SerializedName("self_avatar_url")
    private String selfAvatarUrl;
    @SerializedName("extra_info")
    private String extraInfo;
    @SerializedName("self_vivo_nick_name")
    private String selfVivoNickName;
    @SerializedName("is_same_open_id")
    private boolean isSameOpenId;
    /**
     * No setter exists for this field, so only Gson or code inside this class can set it.
     */
    @SerializedName("is_group_owner")
    private boolean p2pGroupOwner;
    @SerializedName("qr_code_token")
    private String qrCodeToken;
    @SerializedName("remote_ip")
    private String remoteIp;
    @SerializedName("remote_avatar_url")
    private String remoteAvatarUrl;

    /**
     * Returns the authentication token of the connection.
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * Returns the remote endpoint's human readable name.
     */
    public String getEndPointName() {
        return endPointName;
    }

    /**
     * Returns true if the connection request was initiated by a remote endpoint,
     * or false if it was initiated by this device.
     */
    public boolean isIncomingConnection() {
        return isIncomingConnection;
    }


    /**
     * Gets the deviceId (vivo device id)
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets the openId
     */
    public String getSelfOpenId() {
        return selfOpenId;
    }

    /**
     * Retrieves the avatar address corresponding to a user's self openId
     */
    public String getSelfAvatarUrl() {
        return selfAvatarUrl;
    }

    /**
     * Gets the additional information provided by the initiator
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Get nickName
     */
    public String getSelfVivoNickName() {
        return selfVivoNickName;
    }

    /**
     * Compare the openIds of the two sides
     * @return true openId is equal
     */
    public boolean isSameOpenId() {
        // This class compares nothing itself. The value is whatever Gson or setSameOpenId stored.
        return isSameOpenId;
    }

    /**
     * Whether it is a P2P group ower or GC of Wifi P2P
     */
    public boolean isP2pGroupOwner() {
        return p2pGroupOwner;
    }

    /**
     * Get the QrCodeToken
     */
    public String getQrCodeToken() {
        return qrCodeToken;
    }

    /**
     * 获取远端的本地IP地址
     */
    public String getRemoteIp() {
        return remoteIp;
    }

    /**
     * Gets the remote avatar URL
     */
    public String getRemoteAvatarUrl() {
        return remoteAvatarUrl;
    }

    /**
     * The setters for authToken, endPointName, isIncomingConnection and deviceId are private, so
     * outside this class those values come only from deserialization.
     */
    private void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    private void setEndPointName(String endPointName) {
        this.endPointName = endPointName;
    }

    private void setIncomingConnection(boolean incomingConnection) {
        isIncomingConnection = incomingConnection;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSelfOpenId(String selfOpenId) {
        this.selfOpenId = selfOpenId;
    }
    public void setSelfAvatarUrl(String selfAvatarUrl) {
        this.selfAvatarUrl = selfAvatarUrl;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setSelfVivoNickName(String selfVivoNickName) {
        this.selfVivoNickName = selfVivoNickName;
    }

    public void setSameOpenId(boolean sameOpenId) {
        isSameOpenId = sameOpenId;
    }
    public void setQrCodeToken(String qrCodeToken) {
        this.qrCodeToken = qrCodeToken;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setRemoteAvatarUrl(String remoteAvatarUrl) {
        this.remoteAvatarUrl = remoteAvatarUrl;
    }

    /**
     * openId is logged only as its hashCode. TextUtils.isEmpty also covers null, so a missing
     * openId prints an empty string instead of throwing. remoteIp is passed through
     * SensitiveLogStringUtils.ipEncrypt before printing.
     */
    @Override
    public String toString() {
        return "ConnectionInfo{" +
                "authToken='" + (TextUtils.isEmpty(authToken) ? "" : "***") + '\'' +
                ", endPointName='" + endPointName + '\'' +
                ", isIncomingConnection=" + isIncomingConnection +
                ", dd='" + deviceId + '\'' +
                ", od='" + (TextUtils.isEmpty(selfOpenId) ? "" : selfOpenId.hashCode()) + '\'' +
                ", selfAvatar='" + selfAvatarUrl + '\'' +
                ", remoteAvatar='" + remoteAvatarUrl + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", isOd=" + isSameOpenId +
                ", p2pGroupOwner=" + p2pGroupOwner +
                ", qrCodeToken=" + (TextUtils.isEmpty(qrCodeToken) ? "" : "***") +
                ", remoteIp=" + SensitiveLogStringUtils.ipEncrypt(remoteIp) +
                '}';
    }
}

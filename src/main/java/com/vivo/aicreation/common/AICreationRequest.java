/*
 * Carries one request as a Parcelable so that it can pass between processes in Android Parcels. A
 * request is either built locally, which gives it a fresh random id, or restored field by field
 * from a Parcel. writeToParcel and the Parcel constructor must list the fields in the same order
 * and with the same types, because Parcel reads are positional. The setters adjust the outgoing
 * request, and toString gives a form for logs.
 */
package com.vivo.aicreation.common;

import util.LogFormat;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class AICreationRequest implements Parcelable {

    /**
     * Each locally created request gets a new random UUID string as its id.
     */
    public AICreationRequest() {
        requestId = UUID.randomUUID().toString();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, string, int, string,
     * int, string, one byte for the flag, string, then a Bundle loaded with this class's class
     * loader.
     */
    public AICreationRequest(Parcel in) {
        version = in.readInt();
        requestId = in.readString();
        cmdId = in.readInt();
        sceneType = in.readString();
        channelType = in.readInt();
        data = in.readString();
        // The flag travels as a byte, and any nonzero value reads back as true.
        supportRichText = in.readByte() != 0;
        packageName = in.readString();
        extras = in.readBundle(getClass().getClassLoader());
    }

    public static final Creator<AICreationRequest> CREATOR = new Creator<AICreationRequest>() {
        @Override
        public AICreationRequest createFromParcel(Parcel in) {
            return new AICreationRequest(in);
        }

        @Override
        public AICreationRequest[] newArray(int size) {
            return new AICreationRequest[size];
        }
    };

    public int getChannelType() {
        return channelType;
    }

    public Bundle getExtras() {
        // Creates an empty Bundle on first use, so this getter never returns null and callers can
        // put values straight into the returned bundle.
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public synchronized void setData(String data) {
        this.data = data;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeString(requestId);
        dest.writeInt(cmdId);
        dest.writeString(sceneType);
        dest.writeInt(channelType);
        dest.writeString(data);
        dest.writeByte((byte) (supportRichText ? 1 : 0));
        dest.writeString(packageName);
        // This must stay the last write, to match the constructor's final readBundle.
        dest.writeBundle(extras);
    }

    @Override
    public String toString() {
        // data and extras pass through LogFormat.format instead of being printed as they are, and
        // a null extras prints as an empty string.
        return "AICreationRequest{" +
                "version=" + version +
                ", requestId='" + requestId +
                ", cmdId=" + cmdId +
                ", sceneType=" + sceneType +
                ", channelType=" + channelType +
                ", data=" + LogFormat.format(data) +
                ", isSupportRichText=" + supportRichText +
                ", packageName='" + packageName +
                ", extras=" + (extras == null ? "" : LogFormat.format(extras.toString())) +
                '}';
    }

    private int version = 2;

    private String requestId;

    private int cmdId;

    private String sceneType;

    private int channelType = 0;

    private volatile String data;

    private boolean supportRichText = false; // 是否支持富文本

    private String packageName; // 包名

    private Bundle extras;
}

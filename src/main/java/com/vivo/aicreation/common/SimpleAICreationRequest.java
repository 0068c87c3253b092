/*
 * Uses the same Parcel layout as AICreationRequest, with the same fields in the same order, so a
 * Parcel written by one can be read as the other. It can only be built from a Parcel and has no
 * accessors, so it serves to read such a request and write it on unchanged.
 */
package com.vivo.aicreation.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SimpleAICreationRequest implements Parcelable {

    private int version = 2;

    private String requestId;

    private int cmdId;

    private String sceneType;

    private int channelType = 0;

    private volatile String data;

    private boolean supportRichText = false; // 是否支持富文本

    private String packageName; // 包名

    private Bundle extras;

    /**
     * Reads positionally: version, id, command, scene, channel, data, the rich-text byte, package
     * name, then extras. Changing this order without changing writeToParcel would shift every
     * later field.
     */
    public SimpleAICreationRequest(Parcel in) {
        version = in.readInt();
        requestId = in.readString();
        cmdId = in.readInt();
        sceneType = in.readString();
        channelType = in.readInt();
        data = in.readString();
        supportRichText = in.readByte() != 0;
        packageName = in.readString();
        extras = in.readBundle(getClass().getClassLoader());
    }

    public static final Creator<SimpleAICreationRequest> CREATOR = new Creator<SimpleAICreationRequest>() {
        @Override
        public SimpleAICreationRequest createFromParcel(Parcel in) {
            return new SimpleAICreationRequest(in);
        }

        @Override
        public SimpleAICreationRequest[] newArray(int size) {
            return new SimpleAICreationRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Unlike AICreationRequest's form, this prints data and extras as they are, and quotes the
        // string fields.
        return "AICreationRequest{" +
                "version=" + version +
                ", requestId='" + requestId + '\'' +
                ", cmdId=" + cmdId +
                ", sceneType='" + sceneType + '\'' +
                ", channelType=" + channelType +
                ", data='" + data + '\'' +
                ", isSupportRichText=" + supportRichText +
                ", packageName='" + packageName + '\'' +
                ", extras=" + (extras == null ? "" : extras.toString()) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Follows the constructor's read order, and writes the boolean as 1 or 0.
        dest.writeInt(version);
        dest.writeString(requestId);
        dest.writeInt(cmdId);
        dest.writeString(sceneType);
        dest.writeInt(channelType);
        dest.writeString(data);
        dest.writeByte((byte) (supportRichText ? 1 : 0));
        dest.writeString(packageName);
        dest.writeBundle(extras);
    }
}

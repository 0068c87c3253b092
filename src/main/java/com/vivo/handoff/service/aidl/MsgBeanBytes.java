/*
 * A Parcelable holding an app id, a type and a byte payload. The string and bytes go through
 * ParcelUtil on both write and read.
 */
package com.vivo.handoff.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.handoff.util.ParcelUtil;

/** A hand-off message in packed form: the app it belongs to, its type and its bytes. */
public class MsgBeanBytes implements Parcelable {
    public String appId;
    public int type;
    public byte[] data;

    public MsgBeanBytes() {
    }

    /**
     * Read order appId, type, data must match writeToParcel. Both sides use the same ParcelUtil
     * pair, so a change to one side needs the same change to the other.
     */
    protected MsgBeanBytes(Parcel in) {
        appId = ParcelUtil.readString(in);
        type = in.readInt();
        data = ParcelUtil.readBytes(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeString(dest, appId);
        dest.writeInt(type);
        ParcelUtil.writeBytes(dest, data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the Parcelable framework rebuild instances and arrays on the receiving side.
     */
    public static final Creator<MsgBeanBytes> CREATOR = new Creator<MsgBeanBytes>() {
        @Override
        public MsgBeanBytes createFromParcel(Parcel in) {
            return new MsgBeanBytes(in);
        }

        @Override
        public MsgBeanBytes[] newArray(int size) {
            return new MsgBeanBytes[size];
        }
    };
}

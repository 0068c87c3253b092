/*
 * A Parcelable message part that crosses the binder with the hand-off message callback. It is
 * written and read field by field in one fixed order.
 */
package com.vivo.handoff.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra part of a hand-off message: its sequence (type), the device it comes from or goes to and
 * a binary body.
 */
public class HandoffMsg implements Parcelable {
    public int type;
    public String deviceId;
    public byte[] body;

    public HandoffMsg() {
    }

    /**
     * Reads int, string, then byte array, the same order writeToParcel writes them. Changing
     * either side alone misreads every later field.
     */
    protected HandoffMsg(Parcel in) {
        type = in.readInt();
        deviceId = in.readString();
        // A null body written by writeByteArray comes back as null.
        body = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(deviceId);
        dest.writeByteArray(body);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<HandoffMsg> CREATOR = new Creator<HandoffMsg>() {
        @Override
        public HandoffMsg createFromParcel(Parcel in) {
            return new HandoffMsg(in);
        }

        @Override
        public HandoffMsg[] newArray(int size) {
            return new HandoffMsg[size];
        }
    };

    @Override
    public String toString() {
        // Logs only the body's length (0 when null), never its bytes.
        return "HandoffMsg{type=" + type + ", deviceId=" + deviceId + ", bodyLength=" + (body == null ? 0 : body.length) + "}";
    }
}

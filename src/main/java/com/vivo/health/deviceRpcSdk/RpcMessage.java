/*
 * Value object carried by IRpcChannel in both directions. writeToParcel writes the nine fields in
 * a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.vivo.health.deviceRpcSdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel that crosses the RPC channel between this app and the health app. messageType is 0
 * for a request, 1 for a response and 2 for a notification.
 */
public class RpcMessage implements Parcelable {
    /**
     * Copied into every Request and Notification that ReceiveDataTask builds.
     */
    public long seqId;
    public String action;
    public int modelVersion;
    public String data;
    public String pkgName;
    public String originPkgName;
    public int messageType;
    public int code;
    /**
     * Passed on only for requests; ReceiveDataTask leaves it out of notifications.
     */
    public long timeout;

    public RpcMessage() {
    }

    /**
     * The read order must match writeToParcel exactly. Adding, removing or reordering a field in
     * only one of the two shifts every later read onto the wrong bytes.
     */
    protected RpcMessage(Parcel in) {
        seqId = in.readLong();
        action = in.readString();
        modelVersion = in.readInt();
        data = in.readString();
        pkgName = in.readString();
        originPkgName = in.readString();
        messageType = in.readInt();
        code = in.readInt();
        timeout = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(seqId);
        dest.writeString(action);
        dest.writeInt(modelVersion);
        dest.writeString(data);
        dest.writeString(pkgName);
        dest.writeString(originPkgName);
        dest.writeInt(messageType);
        dest.writeInt(code);
        dest.writeLong(timeout);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public static final Creator<RpcMessage> CREATOR = new Creator<RpcMessage>() {
        @Override
        public RpcMessage createFromParcel(Parcel in) {
            return new RpcMessage(in);
        }

        @Override
        public RpcMessage[] newArray(int size) {
            return new RpcMessage[size];
        }
    };

    @Override
    public String toString() {
        // data is included in full, so the debug logs in ChannelManager.send and
        // ReceiveDataTask.run hold the whole payload.
        return "RpcMessage{seqId=" + seqId + ", action=" + action + ", type=" + messageType + ", code=" + code
                + ", pkgName=" + pkgName + ", originPkgName=" + originPkgName + ", data=" + data + "}";
    }
}

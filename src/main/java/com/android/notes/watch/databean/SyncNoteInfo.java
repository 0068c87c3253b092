/*
 * Describes a sync exchange by three integer codes, action, version and an encryption flag, and
 * passes them through a Parcel as three ints in that order. Only isEncrypted has a SerializedName,
 * so Gson reads it from is_encrypted, while the other two keys match their field names.
 */
package com.android.notes.watch.databean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 同步数据信息
 */
public class SyncNoteInfo implements Parcelable {

    public SyncNoteInfo() {
    }

    /**
     * Reads action, version and isEncrypted in the order writeToParcel wrote them; the fields
     * being declared further down has no effect on that order.
     */
    protected SyncNoteInfo(Parcel in) {
        action = in.readInt();
        version = in.readInt();
        isEncrypted = in.readInt();
    }

    public static final Creator<SyncNoteInfo> CREATOR = new Creator<SyncNoteInfo>() {
        @Override
        public SyncNoteInfo createFromParcel(Parcel in) {
            return new SyncNoteInfo(in);
        }

        @Override
        public SyncNoteInfo[] newArray(int size) {
            return new SyncNoteInfo[size];
        }
    };

    public int getAction() {
        return action;
    }

    public int getIsEncrypted() {
        return isEncrypted;
    }

    public int getVersion() {
        return version;
    }

    private int action;
    /**
     * 版本号
     */
    private int version;
    /**
     * 是否加密
     */
    @SerializedName("is_encrypted")
    private int isEncrypted;

    public void setAction(int action) {
        this.action = action;
    }

    public void setIsEncrypted(int isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeInt(version);
        dest.writeInt(isEncrypted);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Same read sequence as the Parcel constructor, used to fill an instance that already exists.
     */
    public void readFromParcel(Parcel parcel) {
        this.action = parcel.readInt();
        this.version = parcel.readInt();
        this.isEncrypted = parcel.readInt();
    }
}

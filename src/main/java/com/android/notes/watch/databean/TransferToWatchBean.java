/*
 * Bundles a batch of notes for the watch behind a header of version, action code, last sync time
 * and encryption flag. The header goes into a Parcel first as int, int, long, int, followed by the
 * note list, which Parcel serializes element by element through TransferShorthandBean's own
 * writeToParcel and CREATOR. Gson maps last_sync_time and is_encrypted onto their camelCase
 * fields, and the list key stays list.
 */
package com.android.notes.watch.databean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 传递到手表端的数据信息
 */
public class TransferToWatchBean implements Parcelable {

    public TransferToWatchBean() {
    }

    /**
     * Reads version before action, matching writeToParcel; SyncNoteInfo writes action first, so
     * the two parcel layouts are not interchangeable.
     */
    protected TransferToWatchBean(Parcel in) {
        version = in.readInt();
        action = in.readInt();
        lastSyncTime = in.readLong();
        isEncrypted = in.readInt();
        // createTypedArrayList returns a new ArrayList of TransferShorthandBean, or null when
        // writeTypedList was given a null list.
        list = in.createTypedArrayList(TransferShorthandBean.CREATOR);
    }

    public static final Creator<TransferToWatchBean> CREATOR = new Creator<TransferToWatchBean>() {
        @Override
        public TransferToWatchBean createFromParcel(Parcel in) {
            return new TransferToWatchBean(in);
        }

        @Override
        public TransferToWatchBean[] newArray(int size) {
            return new TransferToWatchBean[size];
        }
    };

    public int getAction() {
        return action;
    }

    public int getIsEncrypted() {
        return isEncrypted;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this bean and in
     * any later parcel.
     */
    public List<TransferShorthandBean> getList() {
        return list;
    }

    public int getVersion() {
        return version;
    }

    private int version;
    private int action;
    /**
     * 上次同步时间
     */
    @SerializedName("last_sync_time")
    private long lastSyncTime;
    /**
     * 是否加密
     */
    @SerializedName("is_encrypted")
    private int isEncrypted;

    private List<TransferShorthandBean> list;

    public void setAction(int action) {
        this.action = action;
    }

    public void setIsEncrypted(int isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setList(List<TransferShorthandBean> list) {
        this.list = list;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeInt(action);
        dest.writeLong(lastSyncTime);
        dest.writeInt(isEncrypted);
        // Writes the element count followed by each element; a null list is written as a marker
        // that reads back as null rather than as an empty list.
        dest.writeTypedList(list);
    }

    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
        this.version = parcel.readInt();
        this.action = parcel.readInt();
        this.lastSyncTime = parcel.readLong();
        this.isEncrypted = parcel.readInt();
        this.list = parcel.createTypedArrayList(TransferShorthandBean.CREATOR);
    }

    @Override
    public String toString() {
        return "TransferToWatchBean{" + "version=" + version + ", action=" + action + ", lastSyncTime=" + lastSyncTime + ", isEncrypted=" + isEncrypted + ", list=" + list + '}';
    }
}

/*
 * Represents one note as sent in a transfer: creation timestamp, text content, character count and
 * a type code. Gson maps characters_num onto charactersNum; the other keys match the field names.
 * In a Parcel the fields go as long, string, int, int, and TransferToWatchBean relies on CREATOR
 * to rebuild each element of its list.
 */
package com.android.notes.watch.databean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * @ClassName: TransferShorthandBean
 * @Description: 速记数据
 ***/
public class TransferShorthandBean implements Parcelable {
    /**
     * 笔记创建时间
     */
    private long timestamp;
    /**
     * 笔记内容
     */
    private String content;
    /**
     * 笔记字符数
     */
    @SerializedName("characters_num")
    private int charactersNum;

    /**
     * 笔记类型
     */
    private int type;

    public TransferShorthandBean() {
    }

    /**
     * Must read timestamp, content, charactersNum and type in the writeToParcel order, since a
     * Parcel holds no field names and a mismatch misreads every value after it.
     */
    protected TransferShorthandBean(Parcel in) {
        timestamp = in.readLong();
        content = in.readString();
        charactersNum = in.readInt();
        type = in.readInt();
    }

    public static final Creator<TransferShorthandBean> CREATOR = new Creator<TransferShorthandBean>() {
        @Override
        public TransferShorthandBean createFromParcel(Parcel in) {
            return new TransferShorthandBean(in);
        }

        @Override
        public TransferShorthandBean[] newArray(int size) {
            return new TransferShorthandBean[size];
        }
    };

    public int getCharactersNum() {
        return charactersNum;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getType() {
        return type;
    }

    public void setCharactersNum(int charactersNum) {
        this.charactersNum = charactersNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeString(content);
        dest.writeInt(charactersNum);
        dest.writeInt(type);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Refills this object in the same order as the Parcel constructor; keep both in step with
     * writeToParcel.
     */
    public void readFromParcel(Parcel parcel) {
        this.timestamp = parcel.readLong();
        this.content = parcel.readString();
        this.charactersNum = parcel.readInt();
        this.type = parcel.readInt();
    }

    @Override
    public String toString() {
        // Content is not included in the text, so logging an instance shows only its timestamp,
        // length and type.
        return "TransferShorthandBean{" + "timestamp=" + timestamp + ", charactersNum=" + charactersNum + ", type=" + type + '}';
    }
}

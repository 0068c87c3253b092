/*
 * Carries one favorite record (id, summary, source, time, type and image URL) as a plain bean that
 * can cross process boundaries through an Android Parcel. Fields are filled by the full
 * constructor or the setters. writeToParcel flattens them, and CREATOR rebuilds the object through
 * the Parcel constructor, which reads them back in the same order.
 */
package com.vivo.favorite.export;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 该基础模块向业务暴露的常用bean模型
 */
public class FavoriteBeanExport implements Parcelable{
    private long mId;
    private String mSummary;
    private String mFrom;
    private long mTime;
    private int mFavType;
    private String mImageUrl;

    public FavoriteBeanExport() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them: long, string, string, long,
     * int, string. Adding or reordering a field on one side only shifts every later read and
     * yields a garbled object.
     */
    protected FavoriteBeanExport(Parcel in) {
        mId = in.readLong();
        mSummary = in.readString();
        mFrom = in.readString();
        mTime = in.readLong();
        mFavType = in.readInt();
        mImageUrl = in.readString();
    }

    /**
     * Required by Parcelable. newArray only allocates an array of the given size filled with
     * nulls.
     */
    public static final Creator<FavoriteBeanExport> CREATOR = new Creator<FavoriteBeanExport>() {
        @Override
        public FavoriteBeanExport createFromParcel(Parcel in) {
            return new FavoriteBeanExport(in);
        }

        @Override
        public FavoriteBeanExport[] newArray(int size) {
            return new FavoriteBeanExport[size];
        }
    };

    public FavoriteBeanExport(long id, String summary, String from, long time, int favType, String imageUrl) {
        this.mId = id;
        this.mSummary = summary;
        this.mFrom = from;
        this.mTime = time;
        this.mFavType = favType;
        this.mImageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mSummary);
        dest.writeString(mFrom);
        dest.writeLong(mTime);
        dest.writeInt(mFavType);
        dest.writeString(mImageUrl);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        this.mSummary = summary;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        this.mFrom = from;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public int getFavType() {
        return mFavType;
    }

    public void setFavType(int favType) {
        this.mFavType = favType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }
}

/*
 * Bundles favorite statistics (total and new counts, a usage time and a newest time), a list of
 * recent favorite beans and one on/off flag into a single Parcelable. The list is nested by
 * writing each FavoriteBeanExport with writeTypedList and rebuilding each one with that class's
 * CREATOR. The parcel layouts of the two classes therefore have to stay in step.
 */
package com.vivo.favorite.export;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 该基础模块向业务暴露的常用模型
 */
public class NoteExport implements Parcelable {

    private int mFavTotalCount;
    private int mFavNewCount;
    private long mFavUseTime;
    private List<FavoriteBeanExport> mRecentFavReadList;
    private long mFavNewTime;
    private boolean isDoubleFingerArticleOpen;

    public NoteExport() {
    }

    public NoteExport(Parcel in) {
        mFavTotalCount = in.readInt();
        mFavNewCount = in.readInt();
        mFavUseTime = in.readLong();
        // readTypedList fills a fresh ArrayList rather than replacing the field, so the list field
        // is non-null after unparceling even when the sender's list was empty.
        mRecentFavReadList = new ArrayList<>();
        in.readTypedList(mRecentFavReadList,FavoriteBeanExport.CREATOR);
        mFavNewTime = in.readLong();
        // The boolean travels as one byte: it is written as 1 or 0, and any non-zero byte reads
        // back as true.
        isDoubleFingerArticleOpen = in.readByte() != 0;
    }

    public static final Parcelable.Creator<NoteExport> CREATOR = new Creator<NoteExport>() {
        @Override
        public NoteExport createFromParcel(Parcel in) {
            return new NoteExport(in);
        }

        @Override
        public NoteExport[] newArray(int size) {
            return new NoteExport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFavTotalCount);
        dest.writeInt(mFavNewCount);
        dest.writeLong(mFavUseTime);
        // Must stay between the usage-time long and the newest-time long to match the read order
        // in the Parcel constructor.
        dest.writeTypedList(mRecentFavReadList);
        dest.writeLong(mFavNewTime);
        dest.writeByte((byte) (isDoubleFingerArticleOpen ? 1 : 0));
    }


    public int getFavTotalCount() {
        return mFavTotalCount;
    }

    public void setFavTotalCount(int favTotalCount) {
        this.mFavTotalCount = favTotalCount;
    }

    public int getFavNewCount() {
        return mFavNewCount;
    }

    public void setFavNewCount(int favNewCount) {
        this.mFavNewCount = favNewCount;
    }

    public long getFavUseTime() {
        return mFavUseTime;
    }

    public void setFavUseTime(long favUseTime) {
        this.mFavUseTime = favUseTime;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it alter this object.
     */
    public List<FavoriteBeanExport> getRecentFavList() {
        return mRecentFavReadList;
    }

    public void setRecentFavList(List<FavoriteBeanExport> recentFavList) {
        this.mRecentFavReadList = recentFavList;
    }

    public long getFavNewTime() {
        return mFavNewTime;
    }

    public void setFavNewTime(long favNewTime) {
        this.mFavNewTime = favNewTime;
    }

    public boolean isDoubleFingerArticleOpen() {
        return isDoubleFingerArticleOpen;
    }

    public void setDoubleFingerArticleOpen(boolean doubleFingerArticleOpen) {
        this.isDoubleFingerArticleOpen = doubleFingerArticleOpen;
    }
}

/*
 * Holds one quick note's creation time, date text, photo path string and photo Uri, and carries
 * them across process boundaries as a Parcelable. writeToParcel, the Parcel constructor used by
 * CREATOR, and readFromParcel all handle the four fields in one fixed order: long, string, string,
 * Uri. The fields are public and also have plain getters and setters, so callers may use either.
 */
package com.android.notes.watch.databean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: ShorthandBean
 * @Description: 速记bean类
 ***/
public class ShorthandBean implements Parcelable {
    public long createTime;
    public String date;
    public String photo;
    public Uri photoUri;

    public ShorthandBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later read and yields wrong values.
     */
    protected ShorthandBean(Parcel in) {
        createTime = in.readLong();
        date = in.readString();
        photo = in.readString();
        // Uri's class loader is passed so the nested Parcelable can be rebuilt; a null Uri written
        // by writeParcelable comes back as null.
        photoUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<ShorthandBean> CREATOR = new Creator<ShorthandBean>() {
        @Override
        public ShorthandBean createFromParcel(Parcel in) {
            return new ShorthandBean(in);
        }

        @Override
        public ShorthandBean[] newArray(int size) {
            return new ShorthandBean[size];
        }
    };

    public long getCreateTime() {
        return createTime;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createTime);
        dest.writeString(date);
        dest.writeString(photo);
        dest.writeParcelable(photoUri, flags);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Refills an existing instance with the same read sequence as the Parcel constructor, so the
     * two must change together with writeToParcel.
     */
    public void readFromParcel(Parcel parcel) {
        this.createTime = parcel.readLong();
        this.date = parcel.readString();
        this.photo = parcel.readString();
        this.photoUri = parcel.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "ShorthandBean{" +
                "createTime=" + createTime +
                ", date='" + date + '\'' +
                ", photo='" + photo + '\'' +
                ", photoUri=" + photoUri +
                '}';
    }
}

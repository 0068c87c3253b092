package com.garvario.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file the migration app offers for restore: its path on the sender's side, its type (2820
 * marks an attachment) and its checksum (see {@link FileUtils2#computeHash}).
 */
public class FileInfo implements Parcelable {
    public String path;
    public int type;
    public String checksum;

    public FileInfo(String path, int type, String checksum) {
        this.path = path;
        this.type = type;
        this.checksum = checksum;
    }

    protected FileInfo(Parcel in) {
        path = in.readString();
        type = in.readInt();
        checksum = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeString(checksum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}

/*
 * A Parcelable set of upload parameters: a file URI, suffix, password, count, size, page, update
 * time and a three-state reset flag. The constructor reads them back in the same order that
 * writeToParcel writes them.
 */
package com.vivo.aicreation.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileUploadParamsBean implements Parcelable {

    private String fileUri;
    private String suffix;
    private String password;
    private int count, size, page;
    private Boolean isReset;
    private long updateTime;

    public FileUploadParamsBean(Parcel in) {
        // Both sides use the 16-bit Parcel string methods, and reading and writing must use the
        // same method for each field.
        fileUri = in.readString16NoHelper();
        suffix = in.readString16NoHelper();
        password = in.readString16NoHelper();
        count = in.readInt();
        size = in.readInt();
        page = in.readInt();
        updateTime = in.readLong();
        byte tmpIsReset = in.readByte();
        // Decodes the three-state byte: 0 means null, 1 means true, and any other value, including
        // the 2 written for false, means false.
        isReset = tmpIsReset == 0 ? null : tmpIsReset == 1;
    }

    public static final Creator<FileUploadParamsBean> CREATOR = new Creator<FileUploadParamsBean>() {
        @Override
        public FileUploadParamsBean createFromParcel(Parcel in) {
            return new FileUploadParamsBean(in);
        }

        @Override
        public FileUploadParamsBean[] newArray(int size) {
            return new FileUploadParamsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FileUploadParamsBean{" +
                "fileUri='" + fileUri + '\'' +
                ", suffix='" + suffix + '\'' +
                ", password='" + password + '\'' +
                ", count=" + count +
                ", size=" + size +
                ", page=" + page +
                ", updateTime =" + updateTime +
                ", isReset=" + isReset +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString16NoHelper(fileUri);
        dest.writeString16NoHelper(suffix);
        dest.writeString16NoHelper(password);
        dest.writeInt(count);
        dest.writeInt(size);
        dest.writeInt(page);
        dest.writeLong(updateTime);
        // Encodes the nullable flag in one byte: null becomes 0, true becomes 1 and false becomes
        // 2. For example, Boolean.FALSE is written as 2 and read back as false.
        dest.writeByte((byte) (isReset == null ? 0 : isReset ? 1 : 2));
    }
}

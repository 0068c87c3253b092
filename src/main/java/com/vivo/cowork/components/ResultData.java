package com.vivo.cowork.components;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result a remote component sends back to the business that started it: a code and its data (JSON text).
 */
public class ResultData implements Parcelable {
    private int resultCode;
    private String data;

    public ResultData() {
    }

    protected ResultData(Parcel in) {
        resultCode = in.readInt();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ResultData> CREATOR = new Creator<ResultData>() {
        @Override
        public ResultData createFromParcel(Parcel in) {
            return new ResultData(in);
        }

        @Override
        public ResultData[] newArray(int size) {
            return new ResultData[size];
        }
    };
}

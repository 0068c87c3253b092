/*
 * A Parcelable pair of an int code and a message; the binder callbacks write it with writeToParcel
 * and rebuild it through CREATOR.
 */
package com.garvario.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a restore step sent back to the migration app: code 1 success, -1 failure, and a
 * message.
 */
public class Result implements Parcelable {
    public int code;
    public String msg;

    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Reads in the same order that writeToParcel writes, code then msg; changing one order without
     * the other garbles both fields.
     */
    protected Result(Parcel in) {
        code = in.readInt();
        msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    @Override
    public String toString() {
        // For example, code 1 with msg "ok" gives Result{code=1, msg='ok'}.
        return "Result{code=" + code + ", msg='" + msg + "'}";
    }
}

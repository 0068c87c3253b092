/*
 * Parcelable carrier for one intent's target package, class, action and extras text, so it can
 * cross processes; it does nothing beyond writing and reading its four strings.
 */
package com.vivo.cowork.components;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One intent of a components request: the target package and class, its action and its extras (JSON text).
 */
public class IntentInfo implements Parcelable {
    private String packageName;
    private String className;
    private String action;
    private String extras;

    public IntentInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing either order alone swaps
     * values between fields on the receiving side.
     */
    protected IntentInfo(Parcel in) {
        packageName = in.readString();
        className = in.readString();
        action = in.readString();
        extras = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeString(action);
        dest.writeString(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IntentInfo> CREATOR = new Creator<IntentInfo>() {
        @Override
        public IntentInfo createFromParcel(Parcel in) {
            return new IntentInfo(in);
        }

        @Override
        public IntentInfo[] newArray(int size) {
            return new IntentInfo[size];
        }
    };
}

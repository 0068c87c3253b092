/*
 * Turns Parcelable objects into raw bytes and back through pooled Parcel objects, and writes or
 * reads byte arrays and strings inside a Parcel behind an int length. That length is -1 for null,
 * 0 for empty, or the byte count followed by the data, so each write helper must be read back by
 * its matching read helper in the same order.
 */
package com.vivo.handoff.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.handoff.service.aidl.MsgBeanBytes;

import baselog.Log2;

public class ParcelUtil {
    private static final String TAG = "ParcelUtil";

    public static byte[] pack(Parcelable body) {
        Parcel parcel = Parcel.obtain();
        // No write flags are passed; marshall copies the parcel's raw contents before recycle
        // returns the parcel to the pool.
        body.writeToParcel(parcel, 0);
        byte[] ret = parcel.marshall();
        parcel.recycle();
        return ret;
    }

    public static byte[] readBytes(Parcel parcel) {
        int len = parcel.readInt();

        byte[] bytes = null;

        if(len < 0) {
            // treat -1 as null, no need to call again
        } else if(len == 0) {
            // treat 0 as empty, no need to call again
            bytes = new byte[0];
        } else {
            bytes = new byte[len];
            // The array is sized from the leading length, so readByteArray, which checks the array
            // length against the one it stored, fills it exactly.
            parcel.readByteArray(bytes);
        }

        return bytes;
    }

    public static String readString(Parcel parcel) {
        int len = parcel.readInt();

        String result = null;

        if(len < 0) {
            // treat -1 as null, no need to call again
        } else if(len == 0) {
            // treat 0 as empty, no need to call again
            result = "";
        } else {
            byte[] bytes = new byte[len];
            parcel.readByteArray(bytes);
            // Decoded with the platform default charset, matching getBytes in writeString; both
            // sides must use the same charset for the text to survive.
            result = new String(bytes);
        }

        return result;
    }

    public static <T> T unpack(byte[] data, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();

        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the read position at the end of the data, so it is rewound before the
        // creator reads.
        parcel.setDataPosition(0);

        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    public static MsgBeanBytes unpackMsg(byte[] bytes) {
        int len = -1;
        try {
            // A null array throws here, is caught and is logged with len still -1; any failure
            // returns null instead of propagating.
            len = bytes.length;
            return ParcelUtil.unpack(bytes, MsgBeanBytes.CREATOR);

        } catch (Exception e) {
            Log2.error(TAG, "unpackMsg exception, len:" + len, e);
        }

        return null;
    }

    public static void writeBytes(Parcel dest, byte[] bytes) {
        int len = 0;

        if (bytes == null) {
            len = -1;
            dest.writeInt(len);
        } else if (bytes.length == 0) {
            len = 0;
            dest.writeInt(len);
        } else {
            len = bytes.length;
            dest.writeInt(len);
            dest.writeByteArray(bytes);
        }
    }

    public static void writeString(Parcel dest, String value) {
        int len = 0;

        if(value == null) {
            len = -1;
            dest.writeInt(len);
        } else if(value.equals("")) {
            len = 0;
            dest.writeInt(len);
        } else {
            byte[] bytes = value.getBytes();
            len = bytes.length;
            dest.writeInt(len);
            dest.writeByteArray(bytes);
        }
    }

}

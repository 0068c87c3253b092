/*
 * Bundles text, a Bitmap, optional shared-memory bytes and a type flag into a Parcelable, written
 * and read in the fixed order type, text, bitmap, shareMemory. With TYPE_SHARE_STRING and non-null
 * text, writeToParcel puts a marker string in place of the text and sends the UTF-8 bytes through
 * a new AShareMemory. The Parcel constructor reverses this by decoding the shared bytes back into
 * text.
 */
package com.vivo.aiservice.cv;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class VisionInfo implements Parcelable {
    public static final Creator<VisionInfo> CREATOR = new Creator<VisionInfo>() {

        @Override
        public VisionInfo createFromParcel(Parcel parcel) {
            return createInstance(parcel);
        }

        @Override
        public VisionInfo[] newArray(int size) {
            return createArray(size);
        }

        public VisionInfo createInstance(Parcel parcel) {
            return new VisionInfo(parcel);
        }

        public VisionInfo[] createArray(int size) {
            return new VisionInfo[size];
        }
    };
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SHARE_STRING = 1;
    private static final String TAG = "VisionInfo";
    /**
     * Neither written to nor read from the parcel, so it does not survive a transfer.
     */
    private byte[] extraData;
    private Bitmap bitmap;
    private AShareMemory shareMemory;
    private String text;
    /**
     * TYPE_DEFAULT sends text inline; TYPE_SHARE_STRING routes non-null text through shared
     * memory.
     */
    private int type = TYPE_DEFAULT;

    public VisionInfo() {
    }

    protected VisionInfo(Parcel parcel) {
        this.type = parcel.readInt();
        this.text = parcel.readString();
        this.bitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
        this.shareMemory = parcel.readParcelable(AShareMemory.class.getClassLoader());
        // If the shared bytes are absent or fail to decode, text keeps the marker string read from
        // the parcel.
        if (TYPE_SHARE_STRING == this.type && this.shareMemory != null) {
            byte[] shareBytes = getShareBytes();
            if (shareBytes != null) {
                try {
                    this.text = new String(shareBytes, "UTF-8");
                } catch (Exception unused) {
                }
            }
        }
    }

    public VisionInfo(String str, Bitmap bitmap2, AShareMemory aShareMemory) {
        this.text = str;
        this.bitmap = bitmap2;
        this.shareMemory = aShareMemory;
    }

    public VisionInfo(String str, Bitmap bitmap2) {
        this(str, bitmap2, null);
    }

    public VisionInfo(String str) {
        this(str, null, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.type);
        // Null text in share mode is written inline as null, and any shareMemory already set is
        // sent unchanged.
        if (TYPE_SHARE_STRING != this.type || this.text == null) {
            parcel.writeString(this.text);
        } else {
            // the text itself travels through shared memory; only a marker goes into the parcel
            parcel.writeString("TYPE_SHARE_STRING_ONLY");
            try {
                byte[] bytes = this.text.getBytes("UTF-8");
                // A fresh AShareMemory replaces whatever the caller set, so this instance keeps
                // the text holder after writing.
                this.shareMemory = new AShareMemory();
                this.shareMemory.setData(bytes);
            } catch (Exception unused) {
            }
        }
        parcel.writeParcelable(this.bitmap, flags);
        // AShareMemory picks its transport, SharedMemory or MemoryFile, during this call.
        parcel.writeParcelable(this.shareMemory, flags);
    }

    public String getText() {
        return this.text;
    }

    public void setText(String str) {
        this.text = str;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap2) {
        this.bitmap = bitmap2;
    }

    public AShareMemory getShareMemory() {
        return this.shareMemory;
    }

    public void setShareMemory(AShareMemory aShareMemory) {
        this.shareMemory = aShareMemory;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int i) {
        this.type = i;
    }

    public byte[] getExtraData() {
        return this.extraData;
    }

    public void setExtraData(byte[] bArr) {
        this.extraData = bArr;
    }

    /**
     * Returns the attached AShareMemory's bytes, or null when none is attached.
     */
    public byte[] getShareBytes() {
        AShareMemory aShareMemory = this.shareMemory;
        if (aShareMemory != null) {
            return aShareMemory.getData();
        }
        return null;
    }
}

/*
 * A shape result holding an int type and the TouchPoint list that traces it, read from and written
 * to a Parcel as an int followed by a typed list. The only constructor takes a Parcel.
 */
package com.vivo.penalgoengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShapeData implements Parcelable {
    private int type;
    private List<TouchPoint> touchPoints;

    protected ShapeData(Parcel in) {
        this.type = in.readInt();
        // Each element is rebuilt with TouchPoint.CREATOR, so the TouchPoint field order also
        // governs the layout of this list.
        this.touchPoints = in.createTypedArrayList(TouchPoint.CREATOR);
    }

    public static final Creator<ShapeData> CREATOR = new Creator<ShapeData>() {
        @Override
        public ShapeData createFromParcel(Parcel in) {
            return new ShapeData(in);
        }

        @Override
        public ShapeData[] newArray(int size) {
            return new ShapeData[size];
        }
    };

    public List<TouchPoint> getTouchPoints() {
        return touchPoints;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ShapeData{" +
                "type=" + type +
                ", touchPoints=" + touchPoints +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeTypedList(this.touchPoints);
    }
}

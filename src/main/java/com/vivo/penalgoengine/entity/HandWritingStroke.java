/*
 * One handwriting stroke: an id, a width and the list of HandWritingPoint that makes up its trace.
 * It is sent through a Parcel as a long, a float, then a typed list. The points can be replaced
 * after construction through setPointList.
 */
package com.vivo.penalgoengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HandWritingStroke implements Parcelable {

    private long strokeId;
    private float strokeWidth;
    private List<HandWritingPoint> pointList; // 该笔划的轨迹点

    /**
     * The list reference is stored as given, so later changes to the caller's list are seen by
     * this stroke and by the next writeToParcel.
     */
    public HandWritingStroke(long strokeId, float strokeWidth, List<HandWritingPoint> pointList) {
        this.strokeId = strokeId;
        this.strokeWidth = strokeWidth;
        this.pointList = pointList;
    }

    protected HandWritingStroke(Parcel in) {
        this.strokeId = in.readLong();
        this.strokeWidth = in.readFloat();
        // A null point list written by the sender is read back as null.
        this.pointList = in.createTypedArrayList(HandWritingPoint.CREATOR);
    }

    public static final Creator<HandWritingStroke> CREATOR = new Creator<HandWritingStroke>() {
        @Override
        public HandWritingStroke createFromParcel(Parcel in) {
            return new HandWritingStroke(in);
        }

        @Override
        public HandWritingStroke[] newArray(int size) {
            return new HandWritingStroke[size];
        }
    };

    public List<HandWritingPoint> getPointList() {
        return pointList;
    }

    public void setPointList(List<HandWritingPoint> pointList) {
        this.pointList = pointList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "HandWritingStroke{" +
                "strokeId=" + strokeId +
                ", strokeWidth=" + strokeWidth +
                ", pointList=" + pointList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.strokeId);
        dest.writeFloat(this.strokeWidth);
        dest.writeTypedList(this.pointList);
    }
}

/*
 * A single handwriting trace point with x and y. It is built directly or rebuilt from a Parcel,
 * and written as two floats, x first and then y.
 */
package com.vivo.penalgoengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HandWritingPoint implements Parcelable {

    private float x;
    private float y;

    /**
     * There are no setters, so the values stay as given here.
     */
    public HandWritingPoint(float x, float y){
        this.x = x;
        this.y = y;
    }

    /**
     * Reads in the same order that writeToParcel writes; swapping the reads would silently
     * exchange the axes.
     */
    protected HandWritingPoint(Parcel in) {
        this.x = in.readFloat();
        this.y = in.readFloat();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HandWritingPoint> CREATOR = new Creator<HandWritingPoint>() {
        @Override
        public HandWritingPoint createFromParcel(Parcel in) {
            return new HandWritingPoint(in);
        }

        @Override
        public HandWritingPoint[] newArray(int size) {
            return new HandWritingPoint[size];
        }
    };

    @Override
    public String toString() {
        return "HandWritingPoint{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
    }
}

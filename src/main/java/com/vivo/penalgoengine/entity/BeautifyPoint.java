/*
 * One output point of a beautified stroke, holding a position and a pressure. It is rebuilt from a
 * Parcel and written back as three floats in the order x, y, pressure. The class has no setters
 * and only a Parcel constructor, so its values come only from a Parcel.
 */
package com.vivo.penalgoengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BeautifyPoint implements Parcelable {

    private float x;
    private float y;
    private float pressure;

    public BeautifyPoint(Parcel in) {
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.pressure = in.readFloat();
    }

    public float getPressure() {
        return pressure;
    }

    public float getX() {
        return x;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BeautifyPoint> CREATOR = new Creator<BeautifyPoint>() {
        @Override
        public BeautifyPoint createFromParcel(Parcel in) {
            return new BeautifyPoint(in);
        }

        @Override
        public BeautifyPoint[] newArray(int size) {
            return new BeautifyPoint[size];
        }
    };

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "BeautifyPoint{" +
                "x=" + x +
                ", y=" + y +
                ", pressure=" + pressure +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads x, y and pressure back in that
        // sequence.
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.pressure);
    }
}

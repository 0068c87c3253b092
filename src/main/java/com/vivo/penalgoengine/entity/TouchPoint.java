/*
 * A mutable touch sample (action, type, position, pressure, time) filled through setters on one
 * side and rebuilt from a Parcel on the other. The order on the Parcel is action, type, x, y,
 * pressure, time, which differs from the order the fields are declared in, so the Parcel
 * constructor and writeToParcel must be changed together.
 */
package com.vivo.penalgoengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchPoint implements Parcelable {
    private int action;
    private float x;
    private float y;
    private float pressure;
    private long time;
    /**
     * Starts at 1 for points made with the no-argument constructor; the Parcel constructor
     * overwrites it with the value the sender wrote.
     */
    private int type = 1;

    public TouchPoint(Parcel in) {
        this.action = in.readInt();
        this.type = in.readInt();
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.pressure = in.readFloat();
        this.time = in.readLong();
    }

    /**
     * Leaves every field at its default (0, except type at 1) for the setters to fill before the
     * point is written.
     */
    public TouchPoint() {

    }

    public int getAction() {
        return action;
    }

    public float getPressure() {
        return pressure;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public static final Creator<TouchPoint> CREATOR = new Creator<TouchPoint>() {
        @Override
        public TouchPoint createFromParcel(Parcel in) {
            return new TouchPoint(in);
        }

        @Override
        public TouchPoint[] newArray(int size) {
            return new TouchPoint[size];
        }
    };

    @Override
    public String toString() {
        return "TouchPoint{" +
                "action=" + action +
                ", type=" + type +
                ", x=" + x +
                ", y=" + y +
                ", pressure=" + pressure +
                ", time=" + time +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type goes second, right after action, matching the second read in the Parcel
        // constructor.
        dest.writeInt(this.action);
        dest.writeInt(this.type);
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.pressure);
        dest.writeLong(this.time);
    }
}

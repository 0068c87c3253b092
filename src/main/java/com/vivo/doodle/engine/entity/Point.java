/*
 * Represents one pen input sample: position, pressure, tilt, orientation, time and velocity, plus
 * a type, an action, an index and links to the previous and next samples that form a doubly linked
 * chain. setType and setVelocity normalise their input, while the copy and Parcel constructors
 * store type and velocity without those checks. Only nine scalar fields go through a Parcel, so an
 * unparcelled Point has degree -1 and no neighbours. The copy constructor rebuilds the neighbour
 * chain with new Points.
 */
package com.vivo.doodle.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 数据源
 */
public class Point implements Parcelable {
    /**
     * Bounds that setVelocity clamps to; a new Point starts at the minimum.
     */
    public static final float MAX_VELOCITY_THRESHOLD = 6000.0F;
    public static final float MIN_VELOCITY_THRESHOLD = 2000.0F;
    /**点类型, 只取1或2*/
    private int type = 1;
    /**点的动作*/
    private int action;
    /**x坐标*/
    private float x;
    /**y坐标*/
    private float y;
    /**笔压力*/
    private float pressure;
    /**倾斜水平方向*/
    private float tilt;
    /**倾斜垂直方向*/
    private float orientation;
    /**点的时间戳*/
    private long time;
    /**点的速度*/
    private float velocity = MIN_VELOCITY_THRESHOLD;
    /**该点在所有点的索引值*/
    private int degree = -1;
    /**该点在所有点的下一个*/
    private Point nextPoint;
    /**该点在所有点的上一个*/
    private Point lastPoint;

    public Point() {}
    /**
     * Other fields keep their defaults: type 1, velocity 2000, degree -1, no neighbours.
     */
    public Point(float x, float y){
        this.x = x;
        this.y = y;
    }
    /**
     * Copies every field. Neighbors are copied as new Points along the chain in both directions,
     * each linked back to the copy beside it, so the copy shares no Point objects with the source.
     */
    public Point(Point point) {
        copyFields(point);
        Point copy = this;
        // Walks backwards from the source; stopping when the walk returns to the source keeps a
        // circular chain from looping forever, so the copy ends there instead of closing the loop.
        for (Point p = point.lastPoint; p != null && p != point; p = p.lastPoint) {
            copy.lastPoint = new Point();
            copy.lastPoint.copyFields(p);
            // The back link is set only where the source neighbour has a next point, so a one-way
            // link in the source stays one-way in the copy.
            if (p.nextPoint != null) {
                copy.lastPoint.nextPoint = copy;
            }
            copy = copy.lastPoint;
        }
        // Restarts from this copy for the forward walk, which mirrors the backward one.
        copy = this;
        for (Point p = point.nextPoint; p != null && p != point; p = p.nextPoint) {
            copy.nextPoint = new Point();
            copy.nextPoint.copyFields(p);
            if (p.lastPoint != null) {
                copy.nextPoint.lastPoint = copy;
            }
            copy = copy.nextPoint;
        }
    }

    /**
     * Copies scalar fields only; the links are left to the caller, and type and velocity bypass
     * the normalising setters.
     */
    private void copyFields(Point src) {
        this.type = src.type;
        this.action = src.action;
        this.x = src.x;
        this.y = src.y;
        this.pressure = src.pressure;
        this.tilt = src.tilt;
        this.orientation = src.orientation;
        this.time = src.time;
        this.velocity = src.velocity;
        this.degree = src.degree;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; degree and the links are not in
     * the parcel, so they keep their defaults.
     */
    protected Point(Parcel in) {
        type = in.readInt();
        action = in.readInt();
        x = in.readFloat();
        y = in.readFloat();
        pressure = in.readFloat();
        tilt = in.readFloat();
        orientation = in.readFloat();
        time = in.readLong();
        velocity = in.readFloat();
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so 0 is returned.
        return 0;
    }

    public int getAction() {
        return action;
    }

    public int getDegree() {
        return degree;
    }

    public Point getLastPoint() {
        return lastPoint;
    }

    public Point getNextPoint() {
        return nextPoint;
    }

    public float getOrientation() {
        return orientation;
    }

    public float getPressure() {
        return pressure;
    }

    public float getTilt() {
        return tilt;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public float getVelocity() {
        return velocity;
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

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public void setLastPoint(Point lastPoint) {
        this.lastPoint = lastPoint;
    }

    public void setNextPoint(Point nextPoint) {
        this.nextPoint = nextPoint;
    }

    public void setOrientation(float orientation) {
        this.orientation = orientation;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        // 除2以外的类型一律按1处理
        if (type != 2) {
            type = 1;
        }
        this.type = type;
    }

    public void setVelocity(float velocity) {
        // Clamps into [2000, 6000]: 1500 becomes 2000, 7000 becomes 6000, and 3000 is kept. NaN
        // fails both comparisons and is stored as is.
        if (velocity < MIN_VELOCITY_THRESHOLD) {
            velocity = MIN_VELOCITY_THRESHOLD;
        }
        if (velocity > MAX_VELOCITY_THRESHOLD) {
            velocity = MAX_VELOCITY_THRESHOLD;
        }
        this.velocity = velocity;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        // The neighbour links are left out, so printing never follows the chain.
        return "Point{" +
                "type=" + type +
                ", action=" + action +
                ", x=" + x +
                ", y=" + y +
                ", pressure=" + pressure +
                ", tilt=" + tilt +
                ", orientation=" + orientation +
                ", time=" + time +
                ", velocity=" + velocity +
                ", degree=" + degree +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: any field added, removed or reordered
        // here has to change there too.
        dest.writeInt(type);
        dest.writeInt(action);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(pressure);
        dest.writeFloat(tilt);
        dest.writeFloat(orientation);
        dest.writeLong(time);
        dest.writeFloat(velocity);
    }
}

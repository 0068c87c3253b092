/*
 * One beautified stroke: a list of BeautifyPoint passed through a Parcel as a single typed list.
 */
package com.vivo.penalgoengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BeautifyStroke implements Parcelable {
    private List<BeautifyPoint> points;

    public BeautifyStroke(Parcel in) {
        // A null list written on the other side is read back as null, so callers of getPoints must
        // allow for it.
        this.points = in.createTypedArrayList(BeautifyPoint.CREATOR);
    }

    public List<BeautifyPoint> getPoints() {
        return points;
    }

    public static final Creator<BeautifyStroke> CREATOR = new Creator<BeautifyStroke>() {
        @Override
        public BeautifyStroke createFromParcel(Parcel in) {
            return new BeautifyStroke(in);
        }

        @Override
        public BeautifyStroke[] newArray(int size) {
            return new BeautifyStroke[size];
        }
    };

    /**
     * Prints the whole point list, so the output grows with every point.
     */
    @Override
    public String toString() {
        return "BeautifyStroke{" +
                "beautifyPointList=" + points +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.points);
    }
}

/*
 * Pairs a list of long stroke ids with a list of BeautifyStroke, both carried through a Parcel.
 * The id list is sent as a count followed by a long array, and the reader uses the count only to
 * decide whether an array follows at all. Null and empty id lists are both sent as 0 and come back
 * as null.
 */
package com.vivo.penalgoengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BeautifyWord implements Parcelable {
    private List<Long> originStrokeIdList;
    private List<BeautifyStroke> beautifyStrokeList;

    public BeautifyWord(Parcel in) {
        int originStrokeIdLength = in.readInt();
        // With ids [5, 9] the Parcel holds 2, then the array as written by writeLongArray (its own
        // length 2, then 5 and 9). With a count of 0 nothing more is read for the ids and the list
        // stays null.
        if (originStrokeIdLength > 0) {
            long[] longArray = in.createLongArray();
            this.originStrokeIdList = new ArrayList<>();
            for (long l : longArray) {
                this.originStrokeIdList.add(l);
            }
        }

        this.beautifyStrokeList = in.createTypedArrayList(BeautifyStroke.CREATOR);
    }

    public List<BeautifyStroke> getBeautifyStrokeList() {
        return beautifyStrokeList;
    }

    public List<Long> getOriginStrokeIdList() {
        return originStrokeIdList;
    }

    public static final Creator<BeautifyWord> CREATOR = new Creator<BeautifyWord>() {
        @Override
        public BeautifyWord createFromParcel(Parcel in) {
            return new BeautifyWord(in);
        }

        @Override
        public BeautifyWord[] newArray(int size) {
            return new BeautifyWord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "BeautifyWord{" +
                "originStrokeIdList=" + originStrokeIdList +
                ", beautifyStrokeList=" + beautifyStrokeList +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the count, and an array only when the list is non-empty, keeps this side in step
        // with the constructor's check.
        if (originStrokeIdList != null && !originStrokeIdList.isEmpty()) {
            dest.writeInt(originStrokeIdList.size());
            long[] array = new long[originStrokeIdList.size()];
            for (int i = 0; i < originStrokeIdList.size(); i++) {
                array[i] = originStrokeIdList.get(i);
            }
            dest.writeLongArray(array);
        } else {
            // the reader always expects the length field
            dest.writeInt(0);
        }

        dest.writeTypedList(this.beautifyStrokeList);
    }
}

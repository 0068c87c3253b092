/*
 * Top of the beautify result tree: an int type plus a list of BeautifyWord, each holding strokes
 * made of BeautifyPoint, all carried through one Parcel.
 */
package com.vivo.penalgoengine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BeautifyResult implements Parcelable {

    private int type;
    private List<BeautifyWord> words;

    public BeautifyResult(Parcel in) {
        this.type = in.readInt();
        // The list is read with BeautifyWord.CREATOR; a null list written by writeTypedList comes
        // back as null, not as an empty list.
        this.words = in.createTypedArrayList(BeautifyWord.CREATOR);
    }

    public List<BeautifyWord> getWords() {
        return words;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BeautifyResult> CREATOR = new Creator<BeautifyResult>() {
        @Override
        public BeautifyResult createFromParcel(Parcel in) {
            return new BeautifyResult(in);
        }

        @Override
        public BeautifyResult[] newArray(int size) {
            return new BeautifyResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeTypedList(this.words);
    }
}

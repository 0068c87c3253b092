/*
 * Carries a smart-answer payload: action, version and summary result codes plus a contact name and
 * number. The SerializedName annotations let Gson map the snake_case JSON keys summary_result,
 * contact_name and contact_number onto the camelCase fields, while action and version use their
 * field names directly. For Parcel transport, three ints are written and then two strings, and
 * both the Parcel constructor and readFromParcel read them back in that same order.
 */
package com.android.notes.watch.databean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SmartAnswerBean implements Parcelable {

    public int action;
    public int version;
    @SerializedName("summary_result")
    public int summaryResult;
    @SerializedName("contact_name")
    public String contactName;
    @SerializedName("contact_number")
    public String contactNumber;

    public SmartAnswerBean() {
    }

    /**
     * The read order must mirror writeToParcel: action, version, summaryResult, then contactName
     * and contactNumber; a null string written there reads back as null.
     */
    protected SmartAnswerBean(Parcel in) {
        action = in.readInt();
        version = in.readInt();
        summaryResult = in.readInt();
        contactName = in.readString();
        contactNumber = in.readString();
    }

    public static final Creator<SmartAnswerBean> CREATOR = new Creator<SmartAnswerBean>() {
        @Override
        public SmartAnswerBean createFromParcel(Parcel in) {
            return new SmartAnswerBean(in);
        }

        @Override
        public SmartAnswerBean[] newArray(int size) {
            return new SmartAnswerBean[size];
        }
    };

    public int getAction() {
        return action;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public int getSummaryResult() {
        return summaryResult;
    }

    public int getVersion() {
        return version;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setSummaryResult(int summaryResult) {
        this.summaryResult = summaryResult;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeInt(version);
        dest.writeInt(summaryResult);
        dest.writeString(contactName);
        dest.writeString(contactNumber);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Reuses an existing object with the same sequence as the Parcel constructor; any change to
     * the field layout has to be made in all three methods.
     */
    public void readFromParcel(Parcel parcel) {
        this.action = parcel.readInt();
        this.version = parcel.readInt();
        this.summaryResult = parcel.readInt();
        this.contactName = parcel.readString();
        this.contactNumber = parcel.readString();
    }

    @Override
    public String toString() {
        // Contact name and number are left out of this text, so a logged instance shows only the
        // three numeric codes.
        return "SmartAnswerBean{" + "action=" + action + ", version='" + version + '\'' + ", summaryResult='" + summaryResult + '\'' + '}';
    }
}

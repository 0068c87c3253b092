/*
 * Carries a request description across processes: business and opt codes, three boolean switches,
 * a judge type and an optional list of IntentInfo entries. writeToParcel flattens these fields,
 * and CREATOR rebuilds them through the Parcel constructor in the same field order.
 */
package com.vivo.cowork.components;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ComponentsInfo implements Parcelable {

    public static final Creator<ComponentsInfo> CREATOR = new Creator<ComponentsInfo>() {
        @Override
        public ComponentsInfo createFromParcel(Parcel parcel) {
            return new ComponentsInfo(parcel);
        }

        @Override
        public ComponentsInfo[] newArray(int size) {
            return new ComponentsInfo[size];
        }
    };

    int business;
    int opt;
    boolean isNeedResult;
    boolean needWakeUp;
    boolean shareContent;
    int judgeType;

    ArrayList<IntentInfo> intentList;

    public ComponentsInfo() {
    }

    /**
     * Leaves intentList null; writeToParcel still handles that, and the receiving side gets null
     * back.
     */
    public ComponentsInfo(int business, int opt, boolean isNeedResult, boolean needWakeUp, boolean shareContent, int judgeType) {
        this.business = business;
        this.opt = opt;
        this.isNeedResult = isNeedResult;
        this.needWakeUp = needWakeUp;
        this.shareContent = shareContent;
        this.judgeType = judgeType;
    }

    public ComponentsInfo(int business, int opt, boolean isNeedResult, boolean needWakeUp, boolean shareContent, int judgeType, ArrayList<IntentInfo> intentList) {
        this.business = business;
        this.opt = opt;
        this.isNeedResult = isNeedResult;
        this.needWakeUp = needWakeUp;
        this.shareContent = shareContent;
        this.judgeType = judgeType;
        this.intentList = intentList;
    }

    /**
     * Reads must follow the order of writeToParcel exactly, since the parcel holds no field names;
     * moving a line here without moving its writer shifts every later value.
     */
    public ComponentsInfo(Parcel in) {
        business = in.readInt();
        opt = in.readInt();
        // Booleans travel as one byte each, and any nonzero byte reads as true.
        isNeedResult = in.readByte() != 0;
        needWakeUp = in.readByte() != 0;
        shareContent = in.readByte() != 0;
        judgeType = in.readInt();
        // Gives null when the writer passed a null list, so a null list survives the round trip
        // instead of turning into an empty one.
        intentList = in.createTypedArrayList(IntentInfo.CREATOR);
    }

    /**
     * Joins each entry's toString with a trailing separator, so two entries A and B give "A; B; ";
     * a null or empty list gives an empty string.
     */
    private String intentListToString() {
        String result = "";
        if (intentList != null && !intentList.isEmpty()) {
            for (int i = 0; i < intentList.size(); i++) {
                result += intentList.get(i).toString() + "; ";
            }

        }
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getBusiness() {
        return business;
    }

    /**
     * Returns the held list itself, so changes the caller makes show in this object and in any
     * later parcel.
     */
    public ArrayList<IntentInfo> getIntentList() {
        return intentList;
    }

    public int getJudgeType() {
        return judgeType;
    }

    public int getOpt() {
        return opt;
    }

    public boolean isNeedResult() {
        return isNeedResult;
    }

    public boolean isNeedWakeUp() {
        return needWakeUp;
    }

    public boolean isShareContent() {
        return shareContent;
    }

    public void setBusiness(int business) {
        this.business = business;
    }

    public void setIntentList(ArrayList<IntentInfo> intentList) {
        this.intentList = intentList;
    }

    public void setJudgeType(int judgeType) {
        this.judgeType = judgeType;
    }

    public void setNeedResult(boolean needResult) {
        isNeedResult = needResult;
    }

    public void setNeedWakeUp(boolean needWakeUp) {
        this.needWakeUp = needWakeUp;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public void setShareContent(boolean shareContent) {
        this.shareContent = shareContent;
    }

    @Override
    public String toString() {
        return "ComponentsInfo{" +
                "business=" + business +
                ", opt=" + opt +
                ", isNeedResult=" + isNeedResult +
                ", needWakeUp=" + needWakeUp +
                ", shareContent=" + shareContent +
                ", judgeType=" + judgeType +
                ", intentList=" + intentListToString() +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.business);
        parcel.writeInt(this.opt);
        parcel.writeByte(this.isNeedResult ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.needWakeUp ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.shareContent ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.judgeType);
        // writeTypedList marks a null list with -1 and otherwise writes the size followed by each
        // entry, which is the layout createTypedArrayList in the Parcel constructor expects.
        parcel.writeTypedList(this.intentList);
    }
}

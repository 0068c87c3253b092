/*
 * Carries one alarm's name, time, flag and id between components, either as a Parcel or as a
 * Bundle. The parcel is written and read in the same fixed order: name, time, flag, id. getExtras
 * and loadFromBundle use the same four keys, so the Bundle form also round-trips. The flag is kept
 * nonzero in both forms: writing replaces zero with 0x0010, and loading uses 0x0010 when the key
 * is missing.
 */
package com.android.notes.broadcast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class NotesBroadcaster implements Parcelable {
    public static final Creator<NotesBroadcaster> CREATOR = new Parcelable.Creator<NotesBroadcaster>() {
        @Override
        public NotesBroadcaster[] newArray(int size) {
            return new NotesBroadcaster[size];
        }

        @Override
        public NotesBroadcaster createFromParcel(Parcel in) {
            // Starts from the no-arg constructor's defaults, and each of the four fields is then
            // overwritten from the parcel.
            NotesBroadcaster data = new NotesBroadcaster();
            // Read in the order writeToParcel writes: name, time, flag, id.
            data.setAlarmName(in.readString());
            data.setAlarmTime(in.readLong());
            data.setAlarmFlag(in.readLong());
            data.setAlarmId(in.readInt());
            return data;
        }
    };

    private long alarmTime;
    private int alarmId;
    private String alarmName;
    private long alarmFlag;

    public NotesBroadcaster() {
        // This is the same default that loadFromBundle uses when alarm_time is missing. The id is
        // left at 0, unlike the -1 that loadFromBundle falls back to.
        alarmTime = -1;
        alarmFlag = 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A zero flag is replaced on the object itself, not only in the parcel. After a write,
        // getAlarmFlag returns 0x0010 even if it returned 0 before.
        if (0 == alarmFlag) {
            alarmFlag = 0x0010;
        }
        out.writeString(alarmName);
        out.writeLong(alarmTime);
        out.writeLong(alarmFlag);
        out.writeInt(alarmId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void loadFromBundle(Bundle b) {
        // A null bundle leaves every field unchanged. Missing keys fall back to an empty name,
        // time -1, flag 0x0010 and id -1.
        if (b != null) {
            alarmName = b.getString("alarm_name", "");
            alarmTime = b.getLong("alarm_time", -1);
            alarmFlag = b.getLong("alarm_flag", 0x0010);
            alarmId = b.getInt("alarm_id", -1);
        }
    }

    public void setAlarmTime(long time) {
        alarmTime = time;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }


    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public void setAlarmFlag(long alarmFlag) {
        this.alarmFlag = alarmFlag;
    }

    public long getAlarmFlag() {
        return alarmFlag;
    }

    /**
     * The fields under the keys loadFromBundle reads.
     */
    public Bundle getExtras() {
        Bundle b = new Bundle();
        b.putString("alarm_name", alarmName);
        b.putLong("alarm_time", alarmTime);
        b.putLong("alarm_flag", alarmFlag);
        b.putInt("alarm_id", alarmId);
        return b;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[alarmTime = ").append(alarmTime).append("]");
        sb.append(", [alarmID = ").append(alarmId).append("]");
        sb.append(", [alarmName = ").append(alarmName).append("]");
        sb.append(", [alarmFlag = ").append(alarmFlag).append("]");
        sb.append(", ");
        return sb.toString();
    }
}

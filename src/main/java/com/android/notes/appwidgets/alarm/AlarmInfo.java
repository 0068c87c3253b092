/*
 * A Parcelable record of one reminder alarm tied to a note: note id, body, title, guid, alarm time
 * and earlier alarm time, type, mode, repeat mode, remark and a pending id. Apart from the
 * constructors and updateAlarm, it is plain get and set state. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order so that an instance survives being
 * passed through a Parcel.
 */
package com.android.notes.appwidgets.alarm;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmInfo implements Parcelable{

    /**
     * noteId, alarmTime, oldAlarmTime and pendingId default to -1, while alarmType, alarmMode and
     * repeatMode default to 0.
     */
    private long noteId = -1;
    private String body;
    private String title;
    private String guid;
    private long alarmTime = -1;  // 闹钟提醒设定的时间
    /**
     * Set alongside alarmTime by the constructors. updateAlarm and setAlarmTime leave it
     * unchanged, so it only moves through setOldAlarmTime.
     */
    private long oldAlarmTime = -1;

    private int alarmType = 0; // 闹钟的类型
    private int alarmMode = 0; // 提醒方式
    private int repeatMode = 0;

    /**
     * tag and extra have no accessors here. Only the Parcel constructor sets them, and they are
     * only carried through the parcel.
     */
    private String tag;

    private String extra;

    /**
     * 闹钟备注
     */
    private String remark;

    /**
     * Neither written to nor read from the parcel, so an instance rebuilt from a Parcel always has
     * enabled false.
     */
    private boolean enabled;

    /**
     * 对应闹钟创建的pendingId
     */
    private int pendingId = -1;

    public AlarmInfo(){}

    public AlarmInfo(long noteId, long alarmTime, long oldAlarmTime) {
        this.noteId = noteId;
        this.alarmTime = alarmTime;
        this.oldAlarmTime = oldAlarmTime;
    }

    public AlarmInfo(int alarmType, long noteId, long alarmTime, long oldAlarmTime) {
        this.alarmType = alarmType;
        this.noteId = noteId;
        this.alarmTime = alarmTime;
        this.oldAlarmTime = oldAlarmTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: noteId, body, title, alarmTime,
     * oldAlarmTime, tag, extra, remark, alarmType, alarmMode, repeatMode, guid, pendingId. Any new
     * field must go at the same position in both methods.
     */
    public AlarmInfo(Parcel source) {
        noteId = source.readLong();
        body = source.readString();
        title = source.readString();
        alarmTime =source.readLong();
        oldAlarmTime = source.readLong();
        tag = source.readString();
        extra = source.readString();
        remark = source.readString();
        alarmType = source.readInt();
        alarmMode = source.readInt();
        repeatMode = source.readInt();
        guid = source.readString();
        pendingId = source.readInt();
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public String getTitle() {
        return title;
    }

    public String getGuid() {
        return guid;
    }

    public long getNoteId() {
        return noteId;
    }

    public long getOldAlarmTime() {
        return oldAlarmTime;
    }

    public int getPendingId() {
        return pendingId;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public String getBody() {
        return body;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes time, mode and repeat together. noteId, oldAlarmTime, alarmType and pendingId keep
     * their values.
     */
    public void updateAlarm(long alarmTime, int alarmMode, int repeatMode) {
        this.alarmTime = alarmTime;
        this.alarmMode = alarmMode;
        this.repeatMode = repeatMode;
    }

    public void setAlarmMode(int alarmMode) {
        this.alarmMode = alarmMode;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGuid(String mGuid) {
        this.guid = mGuid;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setOldAlarmTime(long oldAlarmTime) {
        this.oldAlarmTime = oldAlarmTime;
    }

    public void setPendingId(int pendingId) {
        this.pendingId = pendingId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAlarmMode() {
        return alarmMode;
    }

    public String getRemark() {
        return remark;
    }

    @Override
    public String toString() {
        // Leaves out body, title, remark, tag, extra and enabled.
        return "AlarmInfo{" +
                "mNoteId=" + noteId +
                ", mAlarmTime=" + alarmTime +
                ", mOldAlarmTime=" + oldAlarmTime +
                ", mAlarmType=" + alarmType +
                ", alarmMode=" + alarmMode +
                ", repeatMode=" + repeatMode +
                ", guid='" + guid + '\'' +
                ", pendingId=" + pendingId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the Parcel constructor; a mismatch shifts every later read onto
        // the wrong field.
        dest.writeLong(noteId);
        dest.writeString(body);
        dest.writeString(title);
        dest.writeLong(alarmTime);
        dest.writeLong(oldAlarmTime);
        dest.writeString(tag);
        dest.writeString(extra);
        dest.writeString(remark);
        dest.writeInt(alarmType);
        dest.writeInt(alarmMode);
        dest.writeInt(repeatMode);
        dest.writeString(guid);
        dest.writeInt(pendingId);
     }

    /**
     * Parcel uses this to rebuild instances through the Parcel constructor and to allocate typed
     * arrays.
     */
    public static final Creator<AlarmInfo> CREATOR = new Creator<AlarmInfo>() {

        @Override
        public AlarmInfo createFromParcel(Parcel source) {
          return new AlarmInfo(source);
        }

        @Override
        public AlarmInfo[] newArray(int size) {
            return new AlarmInfo[size];
        }
      };


}

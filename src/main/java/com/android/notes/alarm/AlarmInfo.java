/*
 * Holds one alarm's times and texts, and can travel between components as a Parcelable, for
 * example inside an intent extra. The private Parcel constructor and writeToParcel must handle the
 * same fields in the same order: alarmTime, title, content, createTime, remindTime, repeatDays,
 * ringtoneUri, remark.
 */
package com.android.notes.alarm;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmInfo implements Parcelable {
    private long createTime;
    private long alarmTime; // 闹钟的时间

    private long remindTime;
    private String content;  // 备忘录内容
    private String title; // 日程的主题
    private String repeatDays; // 重复的天，星期几

    private boolean enabled;
    private String ringtoneUri;
    private String remark; // 日程描述

    public AlarmInfo() {
    }

    /**
     * The string fields stay null and enabled stays false until their setters run.
     */
    public AlarmInfo(long alarmTime, long createTime, long remindTime) {
        this.alarmTime = alarmTime;
        this.createTime = createTime;
        this.remindTime = remindTime;
    }

    /**
     * Parcel data carries no field names. A field added to only this constructor, or only to
     * writeToParcel, misaligns every value read after it.
     */
    private AlarmInfo(Parcel in) {
        alarmTime = in.readLong();
        title = in.readString();
        content = in.readString();
        createTime = in.readLong();
        remindTime = in.readLong();
        repeatDays = in.readString();
        ringtoneUri = in.readString();
        remark = in.readString();
    }

    /**
     * Parcel uses this to rebuild AlarmInfo objects, and arrays of them, when parceled data is
     * unpacked on the receiving side.
     */
    public static final Parcelable.Creator<AlarmInfo> CREATOR = new Creator<AlarmInfo>() {
        @Override
        public AlarmInfo createFromParcel(Parcel in) {
            return new AlarmInfo(in);
        }

        @Override
        public AlarmInfo[] newArray(int size) {
            return new AlarmInfo[size];
        }
    };

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(alarmTime);
        parcel.writeString(title);
        parcel.writeString(content);
        parcel.writeLong(createTime);
        parcel.writeLong(remindTime);
        parcel.writeString(repeatDays);
        parcel.writeString(ringtoneUri);
        parcel.writeString(remark);
    }
}

/*
 * Extends the to-do bean with an optional AlarmInfo for creating a to-do. Its Parcel layout is the
 * parent's fields followed by the alarm info, so its own CREATOR must be used to read it back.
 */
package com.android.notes.todo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.notes.appwidgets.alarm.AlarmInfo;

/**
 * add new alarm info for create todo
 */
public class TodoCreateBean extends ToDoBean implements Parcelable {
    public static final Creator<TodoCreateBean> CREATOR = new Creator<TodoCreateBean>() {
        @Override
        public TodoCreateBean createFromParcel(Parcel source) {
            return new TodoCreateBean(source);
        }

        @Override
        public TodoCreateBean[] newArray(int size) {
            return new TodoCreateBean[size];
        }
    };

    /**
     * super(in) has to run first because the parent consumes its fields from the front of the
     * parcel; the alarm info is read afterwards using AlarmInfo's class loader.
     */
    public TodoCreateBean(Parcel in) {
        super(in);
        this.alarmInfo = in.readParcelable(AlarmInfo.class.getClassLoader());
    }

    public TodoCreateBean() {
        super();
    }

    public AlarmInfo alarmInfo;

    public AlarmInfo getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(AlarmInfo alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the parent's data to match the read order in the Parcel constructor; a
        // null alarmInfo is written and read back as null.
        dest.writeParcelable(alarmInfo, flags);
    }
}

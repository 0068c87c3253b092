package com.android.notes.todo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import bean.BaseBean;

import java.util.Objects;

public class ToDoBean extends BaseBean implements Parcelable {

    /**
     * Used by the Parcel framework to rebuild beans through the protected Parcel constructor and
     * to size arrays of them.
     */
    public static final Creator<ToDoBean> CREATOR = new Creator<ToDoBean>() {
        @Override
        public ToDoBean createFromParcel(Parcel in) {
            return new ToDoBean(in);
        }

        @Override
        public ToDoBean[] newArray(int size) {
            return new ToDoBean[size];
        }
    };
    public int type;
    public String colorKey;
    public String content;
    public long modifiedTime;
    /**
     * Starts at -1 for beans built with the no-argument constructor; the Parcel constructor
     * overwrites it with the stored value.
     */
    public int id = -1;
    // 闹钟提醒时间
    public long reminderTime = 0L;
    // 提醒类型
    public long reminderType = 0L;
    // 当前待办的排序位置
    public double order;
    public String todoGuid;
    public int symbolInfo;
    public long updateSequenceNum;
    public boolean isFolded;
    public boolean isMultiSelect;
    // 重复类型
    public int repeatMode;
    public int alarmPendingId;
    public long oldAlarmTime;
    public long realAlarmTime;

    public long createTime;

    /**
     * Defaults: folded, not multi-selected, and -1 for the alarm id and both alarm times;
     * createTime stays 0 until a caller sets it.
     */
    public ToDoBean() {
        isFolded = true;
        isMultiSelect = false;
        alarmPendingId = -1;
        oldAlarmTime = -1;
        realAlarmTime = -1;
        createTime = 0L;
    }

    protected ToDoBean(Parcel in) {
        isFolded = true;
        isMultiSelect = false;
        alarmPendingId = -1;
        oldAlarmTime = -1;
        realAlarmTime = -1;
        createTime = 0L;
        id = in.readInt();
        modifiedTime = in.readLong();
        type = in.readInt();
        colorKey = in.readString();
        content = in.readString();
        reminderTime = in.readLong();
        reminderType = in.readLong();
        order = in.readDouble();
        todoGuid = in.readString();
        symbolInfo = in.readInt();
        updateSequenceNum = in.readLong();
        // Booleans travel as one byte each; any non-zero byte reads back as true.
        isFolded = in.readByte() != 0;
        isMultiSelect = in.readByte() != 0;
        repeatMode = in.readInt();
        alarmPendingId = in.readInt();
        oldAlarmTime = in.readLong();
        realAlarmTime = in.readLong();
        createTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay field-for-field in step with the Parcel constructor; subclasses append their own
     * data after createTime.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(modifiedTime);
        dest.writeInt(type);
        dest.writeString(colorKey);
        dest.writeString(content);
        dest.writeLong(reminderTime);
        dest.writeLong(reminderType);
        dest.writeDouble(order);
        dest.writeString(todoGuid);
        dest.writeInt(symbolInfo);
        dest.writeLong(updateSequenceNum);
        dest.writeByte((byte) (isFolded ? 1 : 0));
        dest.writeByte((byte) (isMultiSelect ? 1 : 0));
        dest.writeInt(repeatMode);
        dest.writeInt(alarmPendingId);
        dest.writeLong(oldAlarmTime);
        dest.writeLong(realAlarmTime);
        dest.writeLong(createTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ToDoBean)) return false;
        ToDoBean toDoBean = (ToDoBean) o;
        return Objects.equals(todoGuid, toDoBean.todoGuid);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal beans always share a hash.
        return Objects.hash(todoGuid);
    }

    public String getContent() {
        return content;
    }

    public double getOrder() {
        return order;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Leaves out content and createTime.
     */
    @Override
    public String toString() {
        return "ToDoBean{" + "id=" + id + ", modifiedTime=" + modifiedTime + ", type=" + type + ", colorKey=" + colorKey + ", reminderTime=" + reminderTime + ", reminderType=" + reminderType + ", order=" + order + ", todoGuid='" + todoGuid + '\'' + ", symbolInfo=" + symbolInfo + ", updateSequenceNum=" + updateSequenceNum + ", isFolded=" + isFolded + ", isMultiSelect=" + isMultiSelect + ", repeatMode=" + repeatMode + ", alarmPendingId=" + alarmPendingId + ", oldAlarmTime=" + oldAlarmTime + ", realAlarmTime=" + realAlarmTime + '}';
    }
}

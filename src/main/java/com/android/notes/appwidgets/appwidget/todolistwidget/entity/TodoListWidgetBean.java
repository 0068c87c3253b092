/*
 * Carries one to-do item to a list widget by adding a row id and Parcelable support to the base
 * to-do bean. writeToParcel and the Parcel constructor pass thirteen fields in one fixed order,
 * and CREATOR calls that constructor to rebuild a bean on the receiving side. equals compares six
 * fields, while hashCode uses only the guid.
 */
package com.android.notes.appwidgets.appwidget.todolistwidget.entity;

import android.os.Parcel;
import android.os.Parcelable;

import todo.BaseTodoBean;

import java.util.Objects;

public class TodoListWidgetBean extends BaseTodoBean implements Parcelable {
    /**
     * Row id of the item; it is written to the parcel first and takes part in equality.
     */
    public long rowId;

    public long getRowId() {
        return rowId;
    }

    /**
     * get progress
     *
     * @return {@link #order}
     */
    public double getProgress() {
        return order;
    }

    public TodoListWidgetBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering, adding or removing
     * a field on only one side shifts every later read and corrupts the bean.
     */
    protected TodoListWidgetBean(Parcel in) {
        rowId = in.readLong();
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
        repeatMode = in.readInt();
        alarmPendingId = in.readInt();
    }

    /**
     * Android uses this to rebuild beans from a Parcel; newArray only allocates the array, whose
     * slots stay null.
     */
    public static final Creator<TodoListWidgetBean> CREATOR = new Creator<TodoListWidgetBean>() {
        @Override
        public TodoListWidgetBean createFromParcel(Parcel in) {
            return new TodoListWidgetBean(in);
        }

        @Override
        public TodoListWidgetBean[] newArray(int size) {
            return new TodoListWidgetBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TodoListWidgetBean todoListWidgetBean = (TodoListWidgetBean) obj;
        // Two beans are equal only when todoGuid, rowId, modifiedTime, colorKey,
        // content and reminderTime all match. The remaining fields are ignored.
        return !(!Objects.equals(todoGuid, todoListWidgetBean.todoGuid) ||
                !Objects.equals(rowId, todoListWidgetBean.rowId) ||
                !Objects.equals(modifiedTime, todoListWidgetBean.modifiedTime) ||
                !Objects.equals(colorKey, todoListWidgetBean.colorKey) ||
                !Objects.equals(content, todoListWidgetBean.content) ||
                !Objects.equals(reminderTime, todoListWidgetBean.reminderTime));

    }

    @Override
    public int hashCode() {
        // Hashes only todoGuid, which equals always compares, so equal beans always
        // share a hash code.
        return Objects.hash(todoGuid);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must mirror the Parcel constructor, e.g. rowId as a long first, then
        // modifiedTime, then type as an int.
        out.writeLong(rowId);
        out.writeLong(modifiedTime);
        out.writeInt(type);
        out.writeString(colorKey);
        out.writeString(content);
        out.writeLong(reminderTime);
        out.writeLong(reminderType);
        out.writeDouble(order);
        out.writeString(todoGuid);
        out.writeInt(symbolInfo);
        out.writeLong(updateSequenceNum);
        out.writeInt(repeatMode);
        out.writeInt(alarmPendingId);
    }
}

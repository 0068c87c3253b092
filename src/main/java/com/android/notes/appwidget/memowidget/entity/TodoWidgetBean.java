package com.android.notes.appwidget.memowidget.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.notes.todo.entity.ToDoBean;

import java.util.Objects;

public class TodoWidgetBean extends ToDoBean implements Parcelable {
    public int widgetId;
    public String widgetTitle;

    public TodoWidgetBean() {
    }

    /**
     * Reads must match writeToParcel field for field and type for type. A new field has to go in
     * the same position in both methods, or every later value is read misaligned.
     */
    protected TodoWidgetBean(Parcel in) {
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
        widgetId = in.readInt();
        widgetTitle = in.readString();
        repeatMode = in.readInt();
    }

    public static final Creator<TodoWidgetBean> CREATOR = new Creator<TodoWidgetBean>() {
        @Override
        public TodoWidgetBean createFromParcel(Parcel in) {
            return new TodoWidgetBean(in);
        }

        @Override
        public TodoWidgetBean[] newArray(int size) {
            return new TodoWidgetBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TodoWidgetBean that = (TodoWidgetBean) o;
        return Objects.equals(todoGuid, that.todoGuid);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so hash-based collections keep the
        // rule that equal objects have equal hashes.
        return Objects.hash(todoGuid);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order mirrors the Parcel constructor, with widgetId, widgetTitle and repeatMode last.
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
        dest.writeInt(widgetId);
        dest.writeString(widgetTitle);
        dest.writeInt(repeatMode);
    }
}

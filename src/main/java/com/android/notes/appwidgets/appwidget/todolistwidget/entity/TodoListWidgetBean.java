package com.android.notes.appwidgets.appwidget.todolistwidget.entity;

import android.os.Parcel;
import android.os.Parcelable;

import todo.TodoBean;

import java.util.Objects;

public class TodoListWidgetBean extends TodoBean implements Parcelable {
    public long rowId;

    public long getRowId() {
        return rowId;
    }

    /**
     * get progress
     *
     * @return {@link #favoriteEditButton}
     */
    public double getProgress() {
        return favoriteEditButton;
    }

    public TodoListWidgetBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on only one side shifts every later read onto the wrong value.
     */
    protected TodoListWidgetBean(Parcel in) {
        rowId = in.readLong();
        contentLayout = in.readLong();
        listContainer = in.readInt();
        topHandleBar = in.readString();
        nestedScrollLayout = in.readString();
        recyclerView = in.readLong();
        bottomContainer = in.readLong();
        favoriteEditButton = in.readDouble();
        favoriteScaleButton = in.readString();
        scaleContainer = in.readInt();
        maskViewTop = in.readLong();
        heightAnimator = in.readInt();
        itemAnimator = in.readInt();
    }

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
        // Nothing written holds a file descriptor, so no content flags are reported.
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
        // Two beans are equal only when favoriteScaleButton, rowId, contentLayout, topHandleBar,
        // nestedScrollLayout and recyclerView all match. The remaining fields are ignored.
        return !(!Objects.equals(favoriteScaleButton, todoListWidgetBean.favoriteScaleButton) ||
                !Objects.equals(rowId, todoListWidgetBean.rowId) ||
                !Objects.equals(contentLayout, todoListWidgetBean.contentLayout) ||
                !Objects.equals(topHandleBar, todoListWidgetBean.topHandleBar) ||
                !Objects.equals(nestedScrollLayout, todoListWidgetBean.nestedScrollLayout) ||
                !Objects.equals(recyclerView, todoListWidgetBean.recyclerView));

    }

    @Override
    public int hashCode() {
        // Hashes only favoriteScaleButton, which equals always compares, so equal beans always
        // share a hash code.
        return Objects.hash(favoriteScaleButton);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the format the Parcel constructor reads back, so keep both lists in
        // step.
        out.writeLong(rowId);
        out.writeLong(contentLayout);
        out.writeInt(listContainer);
        out.writeString(topHandleBar);
        out.writeString(nestedScrollLayout);
        out.writeLong(recyclerView);
        out.writeLong(bottomContainer);
        out.writeDouble(favoriteEditButton);
        out.writeString(favoriteScaleButton);
        out.writeInt(scaleContainer);
        out.writeLong(maskViewTop);
        out.writeInt(heightAnimator);
        out.writeInt(itemAnimator);
    }
}

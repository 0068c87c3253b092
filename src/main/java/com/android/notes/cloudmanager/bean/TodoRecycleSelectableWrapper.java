package com.android.notes.cloudmanager.bean;

import com.android.notes.todo.entity.ToDoBean;

import model.SelectableItem;

public class TodoRecycleSelectableWrapper extends SelectableItem {
    public void setData(Object obj) {
        setData((ToDoBean) obj);
    }

    public TodoRecycleSelectableWrapper(ToDoBean data) {
        super(data);
    }

    public void setData(ToDoBean data) {
        this.mData = data;
    }
}

package com.android.notes.handwritten.data.bean;

import java.io.Serializable;

/**
 * One entry of the page picker: type 0 is a page (its data is the page image path), type 1 the
 * trailing footer.
 */
public class SelectItem implements Serializable {
    private int type;
    private Object data;
    private boolean selected;

    public SelectItem() {
    }

    public SelectItem(Object data, boolean selected) {
        this.data = data;
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

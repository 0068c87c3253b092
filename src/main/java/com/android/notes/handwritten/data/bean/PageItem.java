package com.android.notes.handwritten.data.bean;

/**
 * One row of a handwritten note's page preview: type 0 a page (its data is the path of the page's thumbnail),
 * 1 the placeholder of a note without pages, 2 the title (its data is the title), 3 the row shown
 * while a PDF is still being imported.
 */
public class PageItem {
    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

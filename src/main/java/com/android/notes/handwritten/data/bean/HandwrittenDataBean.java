package com.android.notes.handwritten.data.bean;

import java.io.Serializable;

/**
 * One piece of a page's or element's data (text that may name attachments by guid). An element
 * bean also carries its type, its guid, the file that holds its content (a doodle's strokes, for
 * one) and whether it changed since it was last saved.
 */
public class HandwrittenDataBean implements Serializable {
    private String data;
    private int type;
    private String guid;
    private String filePath;
    private boolean changed;

    public HandwrittenDataBean() {
    }

    public HandwrittenDataBean(int type, String guid) {
        this.type = type;
        this.guid = guid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getGuid() {
        return guid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}

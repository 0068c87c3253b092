package com.android.notes.handwritten.data.bean;

import java.io.Serializable;

/**
 * One piece of a page's or element's data (text that may name attachments by guid).
 */
public class HandwrittenDataBean implements Serializable {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

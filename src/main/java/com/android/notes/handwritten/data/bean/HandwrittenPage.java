package com.android.notes.handwritten.data.bean;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One page of a handwritten note: its guid, its data and the elements placed on it.
 */
public class HandwrittenPage implements Serializable {
    private String guid;
    private CopyOnWriteArrayList<HandwrittenDataBean> dataList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<HandwrittenElement> elements = new CopyOnWriteArrayList<>();

    public HandwrittenPage() {
    }

    public HandwrittenPage(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    public CopyOnWriteArrayList<HandwrittenDataBean> getDataList() {
        return dataList;
    }

    public List<HandwrittenElement> getElements() {
        return elements;
    }
}

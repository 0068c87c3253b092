package com.android.notes.handwritten.data.bean;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An element placed on a handwritten page, with its data.
 */
public class HandwrittenElement implements Serializable {
    private CopyOnWriteArrayList<HandwrittenDataBean> dataList = new CopyOnWriteArrayList<>();

    public CopyOnWriteArrayList<HandwrittenDataBean> getDataList() {
        return dataList;
    }
}

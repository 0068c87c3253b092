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
    /** Whether the page is in the note's book (the page panel's second tab). */
    private boolean bookPage;
    /** The page's index in the note, kept for lists that show only some of its pages. */
    private transient int index;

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

    public boolean isBookPage() {
        return bookPage;
    }

    public void setBookPage(boolean bookPage) {
        this.bookPage = bookPage;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

package com.android.notes.handwritten.data.bean;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One page of a handwritten note: its guid, its data and the elements placed on it.
 */
public class HandwrittenPage implements Serializable, Cloneable {
    private String guid;
    private CopyOnWriteArrayList<HandwrittenDataBean> dataList = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<HandwrittenElement> elements = new CopyOnWriteArrayList<>();
    /** 1 for a page in the note's book (the page panel's second tab). */
    private int pageType;
    /** Where a page of another notebook came from; null for the note's own pages. */
    private BookInfo bookInfo;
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

    /** The notebook a page came from. */
    public static class BookInfo implements Serializable {
        private boolean fromOtherBook;

        public boolean isFromOtherBook() {
            return fromOtherBook;
        }
    }

    public boolean isBookPage() {
        return pageType == 1;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    /** Whether nothing has been put on the page (its strokes are in its file). */
    public boolean isEmpty() {
        return dataList.isEmpty() && elements.isEmpty();
    }

    /** A copy of the page under the same guid, with lists of its own. */
    @Override
    public HandwrittenPage clone() {
        HandwrittenPage copy = new HandwrittenPage(guid);
        copy.dataList.addAll(dataList);
        copy.elements.addAll(elements);
        copy.pageType = pageType;
        copy.bookInfo = bookInfo;
        copy.index = index;
        return copy;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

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
    /** The paper the page is drawn on. */
    private PaperAttributes paperAttributes = new PaperAttributes();
    /** Where the page was last zoomed and moved to. */
    private PageLocation pageLocation = new PageLocation();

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

    /** Whether the page holds the note's first layer, the one every note starts with. */
    public boolean hasDefaultLayer() {
        for (HandwrittenElement element : elements) {
            if ("default38baf784f486bfa736515da81ffb80be18aa4c96".equals(element.getId())) {
                return true;
            }
        }
        return false;
    }

    public PaperAttributes getPaperAttributes() {
        return paperAttributes;
    }

    public PageLocation getPageLocation() {
        return pageLocation;
    }

    /** The page's paper: its template type, colours and the spacing of its lines. */
    public static class PaperAttributes implements Serializable {
        private int type;
        private int backgroundColor = 0xFFFFFFFF;
        private int lineColor = 0xFFD6D6D6;
        private int lineSpacing;

        public int getType() {
            return type;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getLineColor() {
            return lineColor;
        }

        public int getLineSpacing() {
            return lineSpacing;
        }
    }

    /** The page's zoom and offset in its list, and its canvas's own layout, applied again on show. */
    public static class PageLocation implements Serializable {
        private float scale = 1f;
        private float translationX;
        private float translationY;
        /** The page's canvas layout when it was left (a HandwrittenPageLayout) while the note is open, or null. */
        private transient Serializable graffitiState;
        private transient boolean changed;

        public float getScale() {
            return scale;
        }

        public float getTranslationX() {
            return translationX;
        }

        public void setTranslationX(float translationX) {
            this.translationX = translationX;
            changed = true;
        }

        public float getTranslationY() {
            return translationY;
        }

        public void setTranslationY(float translationY) {
            this.translationY = translationY;
            changed = true;
        }

        public Serializable getGraffitiState() {
            return graffitiState;
        }

        public void setChanged(boolean changed) {
            this.changed = changed;
        }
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
        copy.paperAttributes = paperAttributes;
        copy.pageLocation = pageLocation;
        return copy;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

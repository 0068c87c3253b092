/*
 * Holds what is needed to show one note as a list of paragraphs: display flags, title, timestamps,
 * count, summary, footer and the paragraphs themselves. Each property is a plain getter/setter
 * pair, except createTime, which has only a setter here. The paragraph list is created once and
 * handed out by reference, so callers fill it through getParagraphs. ParagraphItem is an inner
 * class, so each item is built against an existing ParagraphState instance, as in state.new
 * ParagraphItem(...).
 */
package com.android.notes.appwidget.paragraph;

import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class ParagraphState {
    private boolean changed = false;
    private String title;
    private long createTime;
    /**
     * Starts at -1 until setPosition assigns a position.
     */
    private int position = -1;
    private boolean visible;
    private boolean editable = false;
    private boolean hidden = false;
    private boolean locked = false;
    /**
     * Never reassigned, so every caller of getParagraphs gets this same list and sees changes made
     * through any of them.
     */
    private List<ParagraphItem> paragraphs = new ArrayList<>();
    private long updatedAt;
    private int count;
    private String summary;
    private String footer;


    public boolean getChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public List<ParagraphItem> getParagraphs() {
        return paragraphs;
    }

    public boolean getEditable() {
        return this.editable;
    }

    /**
     * Writes only the editable flag; the visible field is left untouched.
     */
    public void setEditable(boolean visible) {
        this.editable = visible;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * One paragraph: its start, plain text, optional styled text and URL, side margins and a
     * highlight flag. Start and text are fixed at construction; every other field can be changed
     * later.
     */
    public class ParagraphItem {
        private int start;
        private String text;
        private SpannableStringBuilder styledText;
        private String url;

        private int marginStart = 0;
        private int marginEnd = 0;
        private boolean highlighted = false;

        /**
         * Leaves styledText and url null, margins at 0 and highlighted false, so getStyledText
         * returns null until setStyledText is called.
         */
        public ParagraphItem(int start, String text) {
            this.start = start;
            this.text = text;
        }

        /**
         * url stays null after this constructor as well.
         */
        public ParagraphItem(int start, String text, SpannableStringBuilder styledText, int marginStart, int marginEnd) {
            this.start = start;
            this.text = text;
            this.styledText = styledText;
            this.marginStart = marginStart;
            this.marginEnd = marginEnd;
        }

        public SpannableStringBuilder getStyledText() {
            return styledText;
        }

        public void setStyledText(SpannableStringBuilder styledText) {
            this.styledText = styledText;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }


        public int getStart() {
            return start;
        }

        public String getText() {
            return text;
        }


        public boolean getHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean isHighlighted){
            this.highlighted = isHighlighted;
        }

        public int getMarginStart() {
            return marginStart;
        }

        public void setMarginStart(int marginStart) {
            this.marginStart = marginStart;
        }

        public int getMarginEnd() {
            return marginEnd;
        }

        public void setMarginEnd(int marginEnd) {
            this.marginEnd = marginEnd;
        }
    }
}

package com.android.notes.templet.viewdata;

import android.text.Spannable;
import android.text.TextUtils;

import com.android.notes.db.data.AttachmentBean;

import com.android.notes.aitransfer.AITransferSpanData;
import com.android.notes.recorder.NotesRecordSpanData;

import java.util.Objects;

import org.json.JSONObject;

/**
 * The data behind a template or attachment span: the attachment it shows (name, download state,
 * times, from AttachmentBean), its type, the string it is saved as (the span string without its
 * tags), its range in the text, its state and the background it is drawn on.
 */
public abstract class BaseSpanViewData extends AttachmentBean {

    protected int type;

    /** The saved form of the span (JSON for templates, a placeholder for attachments). */
    protected String spanStringNoTag = "";

    protected int bgColor;

    /** the note skin the span is drawn on */
    protected int skinBg;

    protected int start;

    protected int end;

    protected int spanState;

    protected boolean animEnable = true;

    /** Whether the span is part of the text an AI command works on. */
    protected boolean mIsAiSelect;

    public BaseSpanViewData(int type) {
        this.type = type;
    }

    public BaseSpanViewData(BaseSpanViewData other) {
        super(other);
        this.type = other.type;
        this.spanStringNoTag = other.spanStringNoTag;
        this.bgColor = other.bgColor;
        this.skinBg = other.skinBg;
        this.start = other.start;
        this.end = other.end;
        this.spanState = other.spanState;
        this.animEnable = other.animEnable;
        this.mIsAiSelect = other.mIsAiSelect;
    }

    /** key of the span type in the saved JSON */
    public static final String KEY_TYPE = "type";

    /**
     * The span data saved as this JSON (the text between a template's tags): a record (type 4),
     * an AI transfer file (type 6), or a two-section template (any other type).
     */
    public static BaseSpanViewData createInstance(JSONObject json) {
        int type = json.optInt(KEY_TYPE, -1);
        BaseSpanViewData data;
        if (type == 4) {
            data = new NotesRecordSpanData();
        } else if (type == 6) {
            data = new AITransferSpanData();
        } else {
            data = new TemplateTwoViewData(type);
        }
        data.parseData(json.toString());
        return data;
    }

    public abstract int getLayoutId();

    public abstract BaseSpanViewData duplicate();

    /** The span's text without tags, for search and for the note's tag-free content. */
    public abstract String filterAllTag();

    public int getType() {
        return type;
    }

    public String getSpanStringNoTag() {
        return spanStringNoTag;
    }

    public void setSpanString(String spanString) {
        this.spanStringNoTag = spanString;
    }

    public void updateSpanStringNoTag(String spanStringNoTag) {
        this.spanStringNoTag = spanStringNoTag;
    }

    /** Reads the span's fields from its saved string. */
    public void parseData(String spanStringNoTag) {
        parseData(spanStringNoTag, false);
    }

    protected void parseData(String spanStringNoTag, boolean fromCopy) {
        this.spanStringNoTag = spanStringNoTag;
    }

    /** The saved string of the span as it is written between the span's tags. */
    public String appendTemplateTag(String spanString) {
        return spanString;
    }

    /** The span as plain text (for sharing and copying), at the given place of the body. */
    public String getRepresentation(Spannable body, int position) {
        return filterAllTag();
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getSpanState() {
        return spanState;
    }

    public void setSpanState(int spanState) {
        setSpanStateInside(spanState);
    }

    protected void setSpanStateInside(int spanState) {
        this.spanState = spanState;
    }

    public int getSkinBg() {
        return skinBg;
    }

    public void setSkinBg(int skinBg) {
        this.skinBg = skinBg;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public boolean isAnimEnable() {
        return animEnable;
    }

    public void setAnimEnable(boolean animEnable) {
        this.animEnable = animEnable;
    }

    public boolean isAiSelect() {
        return mIsAiSelect;
    }

    public void setAiSelect(boolean aiSelect) {
        mIsAiSelect = aiSelect;
    }

    /** Whether the span shows a picture (templates with photos). */
    public boolean hasImage() {
        return false;
    }

    /** Takes the measured width and height of the span's view. */
    public void updateWH(int[] wh) {
    }

    /** Two span data are equal when they are of one kind and save the same string. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseSpanViewData that = (BaseSpanViewData) o;
        return type == that.type && TextUtils.equals(spanStringNoTag, that.spanStringNoTag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, spanStringNoTag);
    }
}

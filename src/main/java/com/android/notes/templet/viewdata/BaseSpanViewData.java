package com.android.notes.templet.viewdata;

import android.text.Spannable;
import android.text.TextUtils;

import com.android.notes.db.data.AttachmentBean;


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

    protected long createTime;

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
        this.createTime = other.createTime;
        this.mIsAiSelect = other.mIsAiSelect;
    }

    /** key of the span type in the saved JSON */
    public static final String KEY_TYPE = "type";

    /**
     * The data of a template saved as this JSON (the text between #_TEMPLATE_START and
     * TEMPLATE_END_#), of the template type its "type" key holds.
     */
    public static BaseSpanViewData createInstance(JSONObject json) {
        BaseSpanViewData data = new TemplateTwoViewData(json.optInt(KEY_TYPE, -1));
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** The file name shown for the attachment: its name without the extension. */
    public String getDisplayNameFromFileName() {
        String name = getName();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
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

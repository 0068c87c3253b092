/*
 * Represents one token of a segmented sentence, built from server JSON or from local text, and
 * converts it back to JSON. Every constructor ends with updateTag, so punctuation text with an
 * empty tag gets the tag w, while any tag already set is kept. startIndex and endIndex use -1 to
 * mean unknown.
 */
package com.vivo.aisdk.model;

import android.text.TextUtils;

import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SegmentBean {
    /**
     * 详细分词的词
     */
    private String text;
    /**
     * 标签
     */
    private String tag;
    /**
     * 是否可以继续分词
     */
    private boolean canSegment;

    /**
     * 经过分词之后的词在整句里面的起始位置
     */
    private int startIndex;
    /**
     * 经过分词之后的词在整句里面的结束位置
     */
    private int endIndex;

    public SegmentBean(JSONObject json) throws JSONException {
        // Only text is required; getString throws when it is missing, while the other keys fall
        // back to false, an empty tag and -1.
        canSegment = json.optBoolean("canSegment");
        text = json.getString("text");
        tag = json.optString("tag");
        startIndex = json.optInt("startIndex", -1);
        endIndex = json.optInt("endIndex", -1);

        updateTag();
    }

    public SegmentBean(String text) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty text is rejected here, before canSegment reads its length.
            throw new NullPointerException("Segment text should not be null or empty!");
        }

        this.text = text;
        tag = "";
        canSegment = canSegment(text);
        startIndex = -1;
        endIndex = -1;

        updateTag();
    }

    /**
     * This constructor takes its values as given and does not check text.
     */
    public SegmentBean(boolean canSegment, String text, String tag) {
        this.canSegment = canSegment;
        this.text = text;
        this.tag = tag;
        startIndex = -1;
        endIndex = -1;

        updateTag();
    }

    private void updateTag() {
        // 判断是不是标点符号
        if (TextUtils.isEmpty(tag) && StringUtils.isPunctuation(text)) {
            tag = "w";
        }
    }

    public boolean isCanSegment() {
        return canSegment;
    }

    public void setCanSegment(boolean canSegment) {
        this.canSegment = canSegment;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Setting the tag directly skips updateTag, so an empty tag stays empty.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public JSONObject convert2JSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("canSegment", canSegment);
            jsonObject.put("text", text);
            jsonObject.put("tag", tag);
            // Indexes are written only as a pair: startIndex 3 with endIndex -1 writes neither.
            if (startIndex != -1 && endIndex != -1) {
                jsonObject.put("startIndex", startIndex);
                jsonObject.put("endIndex", endIndex);
            }
            return jsonObject;
        } catch (JSONException e) {
            // On a JSONException the error is logged and null is returned, and toJsonString passes
            // that on as null.
            LogUtils.e("SegmentBean toJsonString error " + e);
        }
        return null;
    }

    public String toJsonString() {
        JSONObject json = convert2JSON();
        return json == null ? null : json.toString();
    }


    // 不能分词包括以下几点：
    // 单字
    // 邮箱
    // URL
    // Emoji
    private boolean canSegment(String text) {
        // 1. 判断是否是单字
        if (text.length() == 1) {
            // length counts UTF-16 units, so "a" stops here, while a character outside the Basic
            // Multilingual Plane has length 2 and goes on to the later checks.
            return false;
        }
        // 2. 判断是否是邮箱
        if (StringUtils.isEmail(text)) {
            return false;
        }
        // 3. 判断是否是url
        if (StringUtils.isUrl(text)) {
            return false;
        }
        // 4. 判断是否是Emoji
        return !StringUtils.isSingleEmoji(text);
    }
}

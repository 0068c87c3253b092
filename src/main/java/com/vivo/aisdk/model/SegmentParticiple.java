/*
 * Wraps the segmentation of one sentence: the constructor reads the required participle array into
 * SegmentBean tokens and sets shouldDivide. The no-argument constructor leaves segmentList null
 * until setSegmentList is called.
 */
package com.vivo.aisdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分词服务端返回结果
 */
public class SegmentParticiple {
    /**
     * 分词结果
     */
    private List<SegmentBean> segmentList;
    /**
     * 是否需要进行分词处理 分词结果只有1个词时为true，否则为false
     */
    private boolean shouldDivide;

    public SegmentParticiple() {
        this.shouldDivide = false;
    }

    public SegmentParticiple(JSONObject jsonObject) throws JSONException {
        shouldDivide = false;
        if (jsonObject == null) {
            throw new JSONException("new SegmentParticiple, json should not be null!");
        }
        // A missing or non-array participle key makes getJSONArray throw.
        JSONArray segmentJsonArray = jsonObject.getJSONArray("participle");
        segmentList = new ArrayList<>(segmentJsonArray.length());
        for (int i = 0; i < segmentJsonArray.length(); i++) {
            SegmentBean bean = new SegmentBean(segmentJsonArray.getJSONObject(i));
            segmentList.add(bean);
        }
        // shouldDivide is true exactly when the array has one element. An empty array gives an
        // empty list and false, and two or more elements also give false.
        if (segmentJsonArray.length() == 1) {
            shouldDivide = true;
        }
    }

    public List<SegmentBean> getSegmentList() {
        return segmentList;
    }

    public void setSegmentList(List<SegmentBean> segmentList) {
        this.segmentList = segmentList;
    }

    public boolean isShouldDivide() {
        return shouldDivide;
    }

    public void setShouldDivide(boolean shouldDivide) {
        this.shouldDivide = shouldDivide;
    }
}

/*
 * Turns a text-recognition reply JSON into the recognised text, a list of segments and a
 * de-duplicated list of recommendations, and can write them back out as JSON. The constructor
 * keeps the given JSONObject as mServerJSON, removes its nested "textAnalysis" object and lifts
 * that object's parts into fields. toJSON later writes those fields back into the same object at
 * the top level. getSegmentJson and getVerticalJson rebuild arrays from the lists for toJSON.
 */
package com.vivo.aisdk.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本识别请求结果
 */
public class OcrTextAnalyseResult implements IBeanResult {
    private static final String KEY_TEXT_ANALYSIS = "textAnalysis";
    private static final String KEY_OCR_CONTENT = "ocrContent";
    private static final String KEY_PARTICIPLE = "participle";
    private static final String KEY_VERTICAL = "verticals";
    private JSONObject mServerJSON;
    private String ocrContent;
    private List<SegmentBean> participle;
    private List<RecommendBean> verticals;
    /**
     * Stays false unless the "textAnalysis" object carries a true "hasTime" value;
     * needUpdateContacts works the same way with "hasContact".
     */
    private boolean needUpdateTime;
    private boolean needUpdateContacts;

    public boolean needUpdateTime() {
        return needUpdateTime;
    }

    public boolean needUpdateContacts() {
        return needUpdateContacts;
    }

    public List<SegmentBean> getParticiple() {
        return participle;
    }

    public void setParticiple(List<SegmentBean> participle) {
        this.participle = participle;
    }

    public List<RecommendBean> getVerticals() {
        return verticals;
    }

    public void setVerticals(List<RecommendBean> verticals) {
        this.verticals = verticals;
    }

    public String getOcrContent() {
        return ocrContent;
    }

    public void setOcrContent(String ocrContent) {
        this.ocrContent = ocrContent;
    }

    public OcrTextAnalyseResult() {
    }

    public OcrTextAnalyseResult(JSONObject json) throws JSONException {
        if (json == null){
            throw new JSONException("new textAnalyseResult json should not be null!");
        }
        // The caller's JSONObject itself is kept and later modified here and by toJSON.
        mServerJSON = json;
        JSONObject analyseJson = mServerJSON.optJSONObject(KEY_TEXT_ANALYSIS);
        // Read before the "textAnalysis" check, so ocrContent is filled even when analysis data is
        // absent.
        ocrContent = mServerJSON.optString(KEY_OCR_CONTENT);
        if (null == analyseJson){
            return;
        }
        // The nested object is removed from the caller's JSON, and toJSON later puts participle
        // and verticals at the top level instead.
        mServerJSON.remove(KEY_TEXT_ANALYSIS);
        needUpdateTime = analyseJson.optBoolean("hasTime");
        needUpdateContacts = analyseJson.optBoolean("hasContact");
        JSONArray participleJson = analyseJson.optJSONArray(KEY_PARTICIPLE);
        // Returning here means verticals are not read at all when there are no segments, even if
        // the reply contains them.
        if (participleJson == null || participleJson.length() == 0){
            return;
        }

        participle = new ArrayList<>();
        for (int i = 0; i < participleJson.length(); i++){
            // An element that is not a JSON object throws JSONException here and aborts the whole
            // constructor.
            JSONObject js = participleJson.getJSONObject(i);
            SegmentBean segment = new SegmentBean(js);
            participle.add(segment);
        }

        JSONArray verticalsJson = analyseJson.optJSONArray(KEY_VERTICAL);
        if (verticalsJson == null || verticalsJson.length() == 0){
            return;
        }
        verticals = new ArrayList<>();
        for (int i = 0; i < verticalsJson.length(); i++){
            JSONObject js = verticalsJson.getJSONObject(i);
            String typeId = js.optString(RecommendBean.TYPE_ID);
            // Entries with an empty typeId, or with typeId "5" or "102", are left out.
            if (!TextUtils.isEmpty(typeId) &&
                    !"5".equals(typeId) &&
                    !"102".equals(typeId)){
                RecommendBean segment = new RecommendBean(js);
                // contains relies on RecommendBean.equals, which compares the whole JSON text, so
                // only exact duplicates are dropped. Two entries with the same typeId but other
                // differing fields are both kept.
                if(!verticals.contains(segment)){
                    verticals.add(segment);
                }
            }
        }
    }

    public JSONArray getSegmentJson(){
        // Null stands for "nothing to write", and toJSON checks for it before putting the key.
        if (participle == null || participle.isEmpty()){
            return null;
        }
        JSONArray segmentJSON = new JSONArray();
        for (SegmentBean segment : participle){
            segmentJSON.put(segment.convert2JSON());
        }
        return segmentJSON;
    }

    public JSONArray getVerticalJson(){
        if (verticals == null || verticals.isEmpty()){
            return null;
        }
        JSONArray verticalJson = new JSONArray();
        for (RecommendBean segment : verticals){
            verticalJson.put(segment.convert2JSON());
        }
        return verticalJson;
    }

    /**
     * Writes into and returns the same mServerJSON instance on every call. An instance not built
     * from a JSONObject gets a new, empty mServerJSON on the first call.
     */
    public JSONObject toJSON() {
        if (mServerJSON == null) {
            mServerJSON = new JSONObject();
        }
        try {
            // Keys are only added or replaced, never removed. So emptying ocrContent or a list
            // through a setter leaves the earlier value in mServerJSON.
            if (!TextUtils.isEmpty(ocrContent)) {
                mServerJSON.put(KEY_OCR_CONTENT, ocrContent);
            }
            JSONArray segmentJson = getSegmentJson();
            if (segmentJson != null) {
                mServerJSON.put(KEY_PARTICIPLE, segmentJson);
            }
            JSONArray verticalJson = getVerticalJson();
            if (verticalJson != null) {
                mServerJSON.put(KEY_VERTICAL, verticalJson);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return mServerJSON;
    }

    @Override
    public String toJsonString() {
        // Each call writes the current fields into mServerJSON again before serialising it.
        return toJSON().toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

}

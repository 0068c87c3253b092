/*
 * Holds a list of SegmentBean items read from, and written to, a JSON object with a "participles"
 * array. It is used to parse a segment card, replace its list and write the card back.
 */
package com.vivo.aisdk.nlp.bean.v2;

import com.vivo.aisdk.model.SegmentBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SegmentParticiple2 {
    private List<SegmentBean> participles;
    public SegmentParticiple2() {
    }

    /**
     * A null object is rejected with a JSONException. A missing or non-array "participles", or a
     * non-object element, also throws while the list is filled. The list is sized to the array
     * length.
     */
    public SegmentParticiple2(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("new SegmentParticiple, json should not be null!");
        }
        JSONArray participles = json.getJSONArray("participles");
        this.participles = new ArrayList<SegmentBean>(participles.length());
        SegmentBean bean;
        for (int i = 0; i < participles.length(); i++) {
            bean = new SegmentBean(participles.getJSONObject(i));
            this.participles.add(bean);
        }
    }

    /**
     * Each bean is written through convert2JSON. When the list is empty, the "participles" key is
     * left out, so the result is {}.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONArray participlesJsonArray = new JSONArray();
        for (SegmentBean participle : participles) {
            participlesJsonArray.put(participle.convert2JSON());
        }
        if (participlesJsonArray.length() != 0) {
            try {
                json.put("participles", participlesJsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Gives the JSON text, the same as toJsonString.
     */
    @Override
    public String toString() {
        return this.toJsonString();
    }

    public List<SegmentBean> getParticiples() {
        return participles;
    }

    public void setParticiples(List<SegmentBean> participles) {
        this.participles = participles;
    }
}

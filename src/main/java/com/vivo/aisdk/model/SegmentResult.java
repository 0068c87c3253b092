/*
 * Builds one SegmentParticiple for each object of a JSON array and renders the list back as a JSON
 * array of {"participle":[...]} objects. Only the tokens are written; no participle's shouldDivide
 * flag is part of the output.
 */
package com.vivo.aisdk.model;

import com.vivo.aisdk.support.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SegmentResult implements IBeanResult {
    /**
     * Package-private, so other classes in this package can read it directly; it stays null until
     * a constructor or setter sets it.
     */
    List<SegmentParticiple> participles;

    public SegmentResult() {
    }

    public SegmentResult(JSONArray array) throws JSONException {
        if (array == null) {
            throw new JSONException("new SegmentResult error, data array is null!");
        }
        participles = new ArrayList<>(array.length());
        LogUtils.d("new segmentResult dataLength = " + array.length());
        for (int i = 0; i < array.length(); i++) {
            SegmentParticiple participle = new SegmentParticiple(array.getJSONObject(i));
            participles.add(participle);
        }
    }

    public void setParticiples(List<SegmentParticiple> participles) {
        this.participles = participles;
    }

    public List<SegmentParticiple> getParticiples() {
        return participles;
    }

    @Override
    public String toJsonString() {
        if (participles == null || participles.isEmpty()) {
            return null;
        }
        StringBuilder json = new StringBuilder();
        json.append("[");
        // Commas go between items at both levels, so two participles with two tokens and one token
        // give [{"participle":[s1,s2]},{"participle":[s3]}].
        for (int i = 0; i < participles.size(); i++) {
            json.append("{\"participle\":[");
            List<SegmentBean> segments = participles.get(i).getSegmentList();
            for (int j = 0; j < segments.size(); j++) {
                json.append(segments.get(j).toJsonString());
                if (j + 1 < segments.size()) {
                    json.append(",");
                }
            }
            json.append("]}");
            if (i + 1 < participles.size()) {
                json.append(",");
            }
        }
        json.append("]");
        return json.toString();
    }

    @Override
    public String toString() {
        // Returns null when there are no participles, because it delegates to toJsonString.
        return toJsonString();
    }
}

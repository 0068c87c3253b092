/*
 * Parses a text analysis response into two correction flags, a list of SegmentBean tokens and a
 * sorted set of RecommendBean verticals, and renders the tokens and verticals back as JSON. The
 * two flags are set only by the constructor and never appear in toJsonString. toJsonString always
 * writes participle and writes verticals only when there are any.
 */
package com.vivo.aisdk.model;

import com.vivo.aisdk.exception.ServerErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextAnalyseResult implements IBeanResult {
    /**
     * 是否需要进行时间纠错
     */
    private boolean needUpdateTime;
    /**
     * 是否需要进行联系人纠错
     */
    private boolean needUpdateContacts;
    /**
     * 分词结果
     */
    private List<SegmentBean> participle;
    /**
     * 搜索结果
     */
    private Set<RecommendBean> verticals;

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

    public Set<RecommendBean> getVerticals() {
        return verticals;
    }

    public void setVerticals(Set<RecommendBean> verticals) {
        this.verticals = verticals;
    }

    public TextAnalyseResult() {
    }

    public TextAnalyseResult(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("new textAnalyseResult json should not be null!");
        }
        // The JSON keys hasTime and hasContact feed needUpdateTime and needUpdateContacts; absent
        // keys leave them false.
        if (json.has("hasTime")) {
            needUpdateTime = json.getBoolean("hasTime");
        }
        if (json.has("hasContact")) {
            needUpdateContacts = json.getBoolean("hasContact");
        }
        // Tokens are required: a missing participle key throws JSONException from getJSONArray,
        // and an empty array throws ServerErrorException.
        JSONArray participleArr = json.getJSONArray("participle");
        if (participleArr == null || participleArr.length() == 0) {
            throw new ServerErrorException("get server result, participle is null!");
        }
        participle = new ArrayList<>();
        for (int i = 0; i < participleArr.length(); i++) {
            SegmentBean bean = new SegmentBean(participleArr.getJSONObject(i));
            participle.add(bean);
        }
        if (json.has("verticals")) {
            JSONArray verticalArr = json.getJSONArray("verticals");
            // The set is created whenever the verticals key exists. If every entry is skipped, it
            // stays empty rather than null, and toJsonString leaves the key out.
            verticals = new TreeSet<>();
            for (int i = 0; i < verticalArr.length(); i++) {
                JSONObject tmpObj = verticalArr.getJSONObject(i);
                // Entries without typeId are skipped. typeId is compared as text, so entries with
                // "5" or "102" are skipped too.
                if (!tmpObj.has("typeId")) {
                    continue;
                }
                String typeId = tmpObj.getString("typeId");
                if ("5".equals(typeId) || "102".equals(typeId)) {
                    continue;
                }
                RecommendBean bean = new RecommendBean(tmpObj);
                // The TreeSet orders beans by RecommendBean's natural ordering and keeps only the
                // first of any beans that compare equal.
                verticals.add(bean);
            }
        }
    }

    /**
     * Reparses the text from getSegmentJson into a JSONArray, so each token appears as a nested
     * object. With no tokens it returns an empty array rather than null.
     */
    public JSONArray getParticiplesJSON() throws JSONException {
        String segmentJson = getSegmentJson();
        if (segmentJson == null) {
            return new JSONArray();
        }
        return new JSONArray(segmentJson);
    }

    public String getSegmentJson() {
        if (participle == null || participle.isEmpty()) {
            return null;
        }
        StringBuilder participleJSON = new StringBuilder();
        participleJSON.append("[");
        for (int i = 0; i < participle.size(); i++) {
            participleJSON.append(participle.get(i).toJsonString());
            if (i + 1 < participle.size()) {
                participleJSON.append(",");
            }
        }
        participleJSON.append("]");
        return participleJSON.toString();
    }

    public String getVerticalJson() {
        if (verticals == null || verticals.isEmpty()) {
            return null;
        }
        StringBuilder verticalString = new StringBuilder();
        if (verticals != null) {
            verticalString.append("[");
            // count stands in for an index over the set: with two beans, one comma is written,
            // after the first.
            int count = 0;
            for (RecommendBean bean : verticals) {
                verticalString.append(bean.toJsonString());
                count++;
                if (count < verticals.size()) {
                    verticalString.append(",");
                }
            }
            verticalString.append("]");
        }
        return verticalString.toString();
    }

    @Override
    public String toJsonString() {
        // With no tokens the whole result is null, even when verticals exist; toString returns the
        // same value.
        if (participle == null || participle.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{").append("\"participle\":");
        sb.append(getSegmentJson());
        if (verticals != null && !verticals.isEmpty()) {
            sb.append(",").append("\"verticals\":");
            sb.append(getVerticalJson());
        }
        sb.append("}");
        return sb.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}

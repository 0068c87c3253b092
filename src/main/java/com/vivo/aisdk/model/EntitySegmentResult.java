/*
 * Parses a server JSON object into two flags, a list of SegmentBean tokens and the entities value
 * kept as text, and renders the tokens and entities back to JSON. The constructor is the only
 * place the two flags are set. toJsonString writes participle and entities only, so hasTime and
 * hasContacts never appear in its output.
 */
package com.vivo.aisdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntitySegmentResult implements IBeanResult {
    /**
     * 是否有时间词标识
     */
    private boolean hasTime;
    /**
     * 是否有联系人信息标识
     */
    private boolean hasContacts;
    /**
     * 分词结果
     */
    private List<SegmentBean> participle;
    /**
     * 实体结果
     */
    private String entityJson;

    public boolean hasContacts() {
        return hasContacts;
    }

    public boolean hasTime() {
        return hasTime;
    }

    public List<SegmentBean> getParticiple() {
        return participle;
    }

    public void setParticiple(List<SegmentBean> participle) {
        this.participle = participle;
    }

    public String getEntityJson() {
        return entityJson;
    }

    public void setEntityJson(String entityJson) {
        this.entityJson = entityJson;
    }

    public EntitySegmentResult(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("Json data error!");
        }
        // Both flags are optional and stay false when their keys are absent.
        if (json.has("hasTime")) {
            hasTime = json.getBoolean("hasTime");
        }
        if (json.has("hasContact")) {
            hasContacts = json.getBoolean("hasContact");
        }
        // participle is required: a missing key or a non-array value makes getJSONArray throw, and
        // an empty array is rejected just below.
        JSONArray participleArr = json.getJSONArray("participle");
        if (participleArr == null || participleArr.length() == 0) {
            throw new JSONException("Json data error!");
        }
        participle = new ArrayList<>(participleArr.length());
        for (int i = 0; i < participleArr.length(); i++) {
            SegmentBean bean = new SegmentBean(participleArr.getJSONObject(i));
            participle.add(bean);
        }
        // entities is kept as text so that toJsonString can splice it in unchanged; an empty array
        // sets entityJson to null, which drops the key from the output.
        if (json.has("entities")) {
            JSONArray entitiesArr = json.getJSONArray("entities");
            if (entitiesArr == null || entitiesArr.length() != 0) {
                entityJson = json.getString("entities");
            } else {
                entityJson = null;
            }
        }
    }

    public String getSegmentsJson() {
        if (participle == null || participle.isEmpty()) {
            return null;
        }
        StringBuilder participleJSON = new StringBuilder();
        participleJSON.append("[");
        // Commas go only between elements, so three tokens give [a,b,c].
        for (int i = 0; i < participle.size(); i++) {
            participleJSON.append(participle.get(i).toJsonString());
            if (i + 1 < participle.size()) {
                participleJSON.append(",");
            }
        }
        participleJSON.append("]");
        return participleJSON.toString();
    }

    @Override
    public String toJsonString() {
        // Without tokens the whole result is null, even when entityJson is set.
        if (participle == null || participle.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{").append("\"participle\":");
        sb.append(getSegmentsJson());
        if (entityJson != null) {
            sb.append(",").append("\"entities\":");
            sb.append(entityJson);
        }
        sb.append("}");
        return sb.toString();
    }
}

/*
 * Holds one recommendation as its original JSON text plus its typeId. Equality is based on the
 * full text, and the ordering ranks four typeIds ahead of all others. compareTo uses
 * isInternalType to separate the four ranked types from the rest, and getValue to order them among
 * themselves.
 */
package com.vivo.aisdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 垂域推荐信息
 */
public class RecommendBean implements Comparable<RecommendBean>{
    protected static final String TYPE_ID = "typeId";
    protected String jsonString;
    protected String typeId;

    public RecommendBean() {
    }

    public RecommendBean(JSONObject json) throws JSONException {
        if(json == null){
            throw new JSONException("RecommendBean json data should not be null!");
        }
        jsonString = json.toString();
        // A numeric typeId comes back from optString as its string form, for example 8 becomes
        // "8", so the switches below compare strings.
        typeId = json.optString(TYPE_ID);
        if(typeId == null){
            int id = json.optInt(TYPE_ID);
            if(id != 0){
                typeId = String.valueOf(id);
            }
        }
        if(typeId == null){
            typeId = "";
        }
    }

    public String getTypeId() {
        return typeId;
    }

    public String toJsonString() {
        return jsonString;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    /**
     * Parses the stored text again on every call, so each caller gets its own object. Returns null
     * if the text cannot be parsed.
     */
    public JSONObject convert2JSON(){
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Equality needs the full JSON text to match, so two beans with the same typeId but different
     * other fields are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof RecommendBean) {
            RecommendBean bean = (RecommendBean) obj;
            return TextUtils.equals(this.jsonString, bean.jsonString);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Beans made with the no-arg constructor have a null jsonString and fall back to the
        // identity hash.
        if(jsonString == null){
            return super.hashCode();
        }
        return jsonString.hashCode();
    }

    public boolean isInternalType(){
        switch (typeId){
            case "4":
            case "0":
            case "101":
            case "8":
                return true;
            default:
                return false;
        }
    }

    /**
     * Weights used only when both beans are among the four ranked types: "101" gets 10001, "4"
     * gets 1001, "0" gets 101, "8" gets 11, and any other type gets 1.
     */
    private int getValue(){
        switch (typeId){
            case "0":
                return 101;
            case "4":
                return 1001;
            case "8":
                return 11;
            case "101":
                return 10001;
            default:
                return 1;
        }
    }

    @Override
    public int compareTo(RecommendBean o) {
        if (o == null){
            return 1;
        }
        if(o.equals(this)){
            return 0;
        }
        if(this.isInternalType() && o.isInternalType()){
            if(o.getValue() == this.getValue()){
                // 这里已经比较过两者不相等，所以返回非0，保持原有顺序。
                return 1;
            }
            // A higher weight sorts first. For example, with this "0" (101) and o "4" (1001), the
            // result is 900, so "4" comes before "0". The full order is "101", "4", "0", "8".
            return o.getValue() - this .getValue();
        }else if(this.isInternalType()){
            return -1;
        }else if(o.isInternalType()){
            return 1;
        }
        return 1;
    }
}

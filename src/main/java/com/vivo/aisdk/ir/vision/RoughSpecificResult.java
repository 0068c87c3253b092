/*
 * Holds an optional rough and specific DomainWords pair parsed from a JSON object, and writes them
 * back as a JSON object or string.
 */
package com.vivo.aisdk.ir.vision;

import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.aisdk.ir.config.model.DomainWords;

public class RoughSpecificResult {

    public static final String KEY_ROUGH = "rough";
    public static final String KEY_SPECIFIC = "specific";

    public DomainWords rough;

    public DomainWords specific;

    public RoughSpecificResult(JSONObject obj) {
        // A null object, or a missing or non-object part, leaves that field null.
        if (obj == null) {
            return;
        }

        JSONObject roughObj = obj.optJSONObject(KEY_ROUGH);
        if (roughObj != null) {
            rough = new DomainWords(roughObj);
        }

        JSONObject specificObj = obj.optJSONObject(KEY_SPECIFIC);
        if (specificObj != null) {
            specific = new DomainWords(specificObj);
        }
    }

    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            // org.json drops a key when put is given null, so an absent part is left out of the
            // output instead of written as null.
            ret.put(KEY_ROUGH, rough != null ? rough.toJsonObject() : null);
            ret.put(KEY_SPECIFIC, specific != null ? specific.toJsonObject() : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public String toJsonString() {
        return toJson().toString();
    }

}

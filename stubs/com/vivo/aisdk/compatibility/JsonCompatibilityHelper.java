package com.vivo.aisdk.compatibility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the AI SDK's decoder of the AI service's JSON results: an object or an array.
 */
public class JsonCompatibilityHelper {
    public Object doDecode(String result) throws Exception {
        if (result == null) {
            return null;
        }
        String text = result.trim();
        return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
    }
}

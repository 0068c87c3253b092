package com.vivo.aisdk.compatibility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the AI SDK's decoder of the AI service's JSON results: the result's JSON text (an
 * object or an array), which the callers read as a String; text that is not JSON throws.
 */
public class JsonCompatibilityHelper {
    public Object doDecode(String result) throws Exception {
        if (result == null) {
            return null;
        }
        String text = result.trim();
        if (text.startsWith("[")) {
            new JSONArray(text);
        } else {
            new JSONObject(text);
        }
        return text;
    }
}

package com.vivo.analytics.core.utils;

import org.json.JSONObject;

/** Reads values of a JSON object, with a fallback for missing keys and a null object. */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static String getString(JSONObject json, String key, String fallback) {
        return json == null || !json.has(key) || json.isNull(key) ? fallback : json.optString(key, fallback);
    }

    public static int getInt(JSONObject json, String key, int fallback) {
        return json == null ? fallback : json.optInt(key, fallback);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean fallback) {
        return json == null ? fallback : json.optBoolean(key, fallback);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }
}

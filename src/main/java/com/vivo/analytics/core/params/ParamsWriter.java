/*
 * Declares chainable helpers that copy string entries into either a Map or a JSONObject, each
 * returning the writer so calls can be strung together. toJson2 instead converts a whole map into
 * a new JSONObject. In JsonParamsWriter the map methods and putString skip empty keys or values,
 * and the prefixed variants put the prefix in front of the key.
 */
package com.vivo.analytics.core.params;

import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public interface ParamsWriter {
    ParamsWriter addParam(Map<String, String> params, String key, String value);

    ParamsWriter addPrefixedParam(Map<String, String> params, String key, String value, String prefix);

    ParamsWriter addEntry(Map<String, String> params, Entry<String, String> entry);

    ParamsWriter addPrefixedEntry(Map<String, String> params, Entry<String, String> entry, String prefix);

    /**
     * map is the target and params the source; each source pair goes through addParam, so empty
     * pairs are dropped.
     */
    ParamsWriter addAllParams(Map<String, String> map, Map<String, String> params);

    ParamsWriter putInt(JSONObject json, String key, int value);

    ParamsWriter putLong(JSONObject json, String key, long value);

    ParamsWriter putString(JSONObject json, String key, String value);

    ParamsWriter putJsonObject(JSONObject json, String key, JSONObject value);

    ParamsWriter putEntry(JSONObject json, Entry<String, String> entry);

    ParamsWriter putAll(JSONObject jsonObject, Map<String, String> params);

    JSONObject toJson2(Map<String, String> map);
}

/*
 * Turns a config server response into a RecConfig by scanning data.versionConfigs for the entry
 * whose version is 2. It returns null when data is missing or no entry matches.
 */
package com.vivo.aisdk.ir.convert;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.ir.vision.RecConfig;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigConverter extends BaseConverter {

    @Override
    protected Object doConvert(JSONObject jsonObject) throws JSONException {
        return parseConfig(jsonObject);
    }

    protected RecConfig parseConfig(JSONObject wholeJson) throws JSONException {
        JSONObject config = wholeJson.optJSONObject("data");
        if (config == null) {
            LogUtils.i("config server return null");
            return null;
        }
        JSONArray array = config.optJSONArray("versionConfigs");
        // The null check runs on each pass, so a missing versionConfigs yields null, and the first
        // matching entry wins. A non-object entry makes getJSONObject throw JSONException out of
        // parseConfig.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Entries without a version read as -1 and never match.
            int serverVersion = item.optInt("version", -1);
            LogUtils.d("configs version = " + serverVersion + ", cm version = 2");
            if (serverVersion == 2) {
                return new RecConfig(item);
            }
        }
        return null;
    }
}

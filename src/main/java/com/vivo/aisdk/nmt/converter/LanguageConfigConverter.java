/*
 * Builds the online language list returned to callers from a config response, and stores a newly
 * received list and refresh interval in ConfigManager.
 */
package com.vivo.aisdk.nmt.converter;

import com.vivo.aisdk.config.ConfigManager;
import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.support.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageConfigConverter extends BaseConverter {

    @Override
    protected Object doConvert(JSONObject jsonObject) throws JSONException {
        return parseLanguageConfig(jsonObject);
    }

    protected String parseLanguageConfig(JSONObject jsonObject) throws JSONException {
        JSONObject jObject = new JSONObject();
        jObject.put("mode", "online");
        // Seeded with the cached online list, so a response without data or with an empty langs
        // array still yields a mode and language pair.
        jObject.put("language", ConfigManager.getInstance().getOLAvailableLanguage());
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // The class lock keeps concurrent conversions from interleaving the list, sync time
            // and interval updates.
            synchronized (LanguageConfigConverter.class) {
                JSONArray languages = data.optJSONArray("langs");
                if (languages != null && languages.length() != 0) {
                    jObject.put("language", languages);
                    //update available language array
                    ConfigManager.getInstance().updateOLAvailableLanguage(languages.toString());
                    ConfigManager.getInstance().updateIRConfigSyncTime();
                    // A missing expire comes back as an empty string and, like any non-numeric
                    // value, fails to parse; the interval is then left unchanged while the list
                    // and sync time are still updated.
                    String freq = data.optString("expire");
                    try {
                        long interval = Long.valueOf(freq);
                        ConfigManager.getInstance().updateNmtConfigSyncInterval(interval);
                    } catch (NumberFormatException e) {
                        LogUtils.i("number parse error!");
                    }
                }
            }
        }
        return jObject.toString();
    }

}

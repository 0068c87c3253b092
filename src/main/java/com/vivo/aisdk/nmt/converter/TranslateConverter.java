/*
 * Reshapes a translation response: the newline-joined translation string in data becomes a
 * translate array of trimmed lines, and freq is clamped to 1000 to 3000. The dataVersion set at
 * construction decides whether callers get only the data object or the whole response.
 */
package com.vivo.aisdk.nmt.converter;

import com.vivo.aisdk.http.convert.BaseConverter;
import com.vivo.aisdk.support.LogUtils;
import com.vivo.aisdk.support.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateConverter extends BaseConverter {

    /**
     * Passed to Utils.isNewDataParseVersion to choose the output shape; the constructor always
     * overwrites the initial 1.
     */
    private int dataVersion = 1;

    @Override
    protected Object doConvert(JSONObject jsonObject) throws JSONException {
        return parseTranslation(jsonObject);
    }

    public TranslateConverter(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    protected String parseTranslation(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {
            // optString returns an empty string for a missing key, so a missing translation
            // becomes a one-element array holding an empty string.
            String translation = data.optString("translation");
            String freq = data.optString("freq");
            if (translation != null) {
                String[] contents;
                if (translation.contains("\n")) {
                    // Example: "Hello \n world" gives ["Hello", "world"] after trimming; split
                    // drops trailing empty pieces, so "a\n\n" gives ["a"].
                    contents = translation.split("\n");
                } else {
                    contents = new String[]{translation};
                }
                JSONArray jsonArray = new JSONArray();
                for (String content : contents) {
                    jsonArray.put(content.trim());
                }
                data.put("translate", jsonArray);
                long speedFreq = 1000L;
                if (freq != null) {
                    try {
                        // A missing freq is an empty string, which fails to parse and keeps 1000;
                        // "500" becomes 1000, "2500" stays, "9000" becomes 3000, stored as a
                        // number.
                        speedFreq = Long.valueOf(freq);
                    } catch (NumberFormatException e) {
                        LogUtils.i("freq number parse error!");
                    }
                }
                if (speedFreq < 1000L) {
                    speedFreq = 1000L;
                }
                if (speedFreq > 3000L) {
                    speedFreq = 3000L;
                }
                data.put("freq", speedFreq);
            }
        }
        // The older version returns only the data object, or "{}" when data is absent; the newer
        // one writes the changed data back into the full response.
        if (!Utils.isNewDataParseVersion(dataVersion)) {
            return data == null ? "{}" : data.toString();
        }
        jsonObject.put("data", data);
        return jsonObject.toString();
    }

}

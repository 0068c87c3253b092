/*
 * Parses a recognition configuration JSON object into a version, a list of PreClassConfig entries,
 * a document confidence value, an upload mode and an nlpOrder string, with getters for all but the
 * version.
 */
package com.vivo.aisdk.ir.vision;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.vivo.aisdk.ir.config.model.PreClassConfig;

/**
 * {
 * "version": 1,
 * "documentConfidence":0.9,
 * "nlpOrder":"",
 * "uploadMode":"",
 * "configs": [ ... ]
 * }
 */
public class RecConfig {
    private int                 version;
    private List<PreClassConfig> configs;
    private double              documentConfidence;
    private int                 uploadMode;
    private String nlpOrder;

    public static final String KEY_VERSION = "version";
    public static final String KEY_CONFIGS = "configs";
    public static final String KEY_DOCUMENT_CONFIDENCE = "documentConfidence";
    public static final String KEY_UPLOAD_MODE = "uploadMode";
    public static final String KEY_NLP_ORDER = "nlpOrder";
    public static final String KEY_VERSION_CONFIGS = "versionConfigs";



    public List<PreClassConfig> getConfigs() {
        return configs;
    }

    public double getDocumentConfidence() {
        return documentConfidence;
    }


    public RecConfig(JSONObject object) {
        if (object == null) {
            // Null input throws; every other missing key falls back to a default.
            throw new IllegalArgumentException("object should not be null.");
        }
        version = object.optInt(KEY_VERSION);
        // configs is never null: a missing or non-array "configs" key leaves it empty. A
        // non-object element still yields a PreClassConfig, built from the null that optJSONObject
        // returns.
        configs = new ArrayList<>();
        JSONArray array = object.optJSONArray(KEY_CONFIGS);
        for (int i = 0; array != null && i < array.length(); i++) {
            PreClassConfig config = new PreClassConfig(array.optJSONObject(i));
            configs.add(config);
        }
        // optDouble yields NaN when the key is missing, and any numeric comparison with NaN is
        // false.
        documentConfidence = object.optDouble(KEY_DOCUMENT_CONFIDENCE);
        uploadMode = object.optInt(KEY_UPLOAD_MODE, 0);
        nlpOrder = object.optString(KEY_NLP_ORDER);
    }

    public int getUploadMode() {
        return uploadMode;
    }

    public String getNlpOrder() {
        return nlpOrder;
    }
}

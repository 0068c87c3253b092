/*
 * Reads three settings, preClass, threshold and requestMode, from a JSON object once at
 * construction and exposes them through getters.
 */
package com.vivo.aisdk.ir.config.model;

import org.json.JSONObject;

public class PreClassConfig {
    public static final String KEY_PRE_CLASS = "preClass";
    public static final String KEY_THRESHOLD = "threshold";
    public static final String KEY_REQUEST_MODE = "requestMode";

    private int preClass;
    private double threshold;
    private int requestMode;

    public PreClassConfig(JSONObject object) {
        if (object == null) {
            // A null object is rejected here rather than producing default values.
            throw new IllegalArgumentException("object should not be null.");
        }
        // Missing or non-numeric keys fall back to org.json defaults: 0 for the two ints and NaN
        // for threshold.
        preClass = object.optInt(KEY_PRE_CLASS);
        threshold = object.optDouble(KEY_THRESHOLD);
        requestMode = object.optInt(KEY_REQUEST_MODE);
    }

    public int getPreClass() {
        return preClass;
    }

    public double getThreshold() {
        return threshold;
    }

    public int getRequestMode() {
        return requestMode;
    }
}

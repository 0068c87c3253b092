package com.vivo.aisdk.http.convert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AI SDK's converter of a JSON answer of its service into the result handed to
 * the caller; each converter reads the answer its own way.
 */
public abstract class BaseConverter {
    protected abstract Object doConvert(JSONObject json) throws JSONException;
}

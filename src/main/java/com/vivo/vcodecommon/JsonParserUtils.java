/*
 * Reads single fields out of an org.json JSONObject and turns every missing key, JSON null, type
 * mismatch or parse failure into a fallback value instead of an exception. The numeric getters
 * fetch the field as text through getRawString and then parse that text, so both 42 and "42" yield
 * 42. Fallbacks are null for strings, arrays and objects, false for booleans, 0 for most numbers,
 * and -1 for the getInt overload that takes the object first.
 */
package com.vivo.vcodecommon;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParserUtils {
    private JsonParserUtils() {
    }

    /**
     * A null object throws NullPointerException inside the try, which is swallowed, so the result
     * is null, the same as for an absent key or JSON null.
     */
    public static String getRawString(String name, JSONObject object) {
        String value = null;
        try {
            if (!object.isNull(name)) {
                value = object.getString(name);
            }
        } catch (Exception e) {
        }
        return value;
    }

    public static JSONArray getJSONArray(String name, JSONObject object) {
        JSONArray value = null;
        // A null name or object returns null before any lookup is made.
        if (!(name == null || object == null)) {
            try {
                if (!object.isNull(name)) {
                    value = object.getJSONArray(name);
                }
            } catch (Exception e) {
            }
        }
        return value;
    }

    public static Boolean getBoolean(String name, JSONObject dsObj) {
        // Starts as false, which also stands for missing, null or non-boolean values.
        Boolean value = Boolean.valueOf(false);
        try {
            if (!dsObj.isNull(name)) {
                value = Boolean.valueOf(dsObj.getBoolean(name));
            }
        } catch (Exception e) {
        }
        return value;
    }

    public static JSONObject getObject(String name, JSONObject object) {
        JSONObject value = null;
        try {
            if (!object.isNull(name)) {
                value = object.getJSONObject(name);
            }
        } catch (Exception e) {
        }
        return value;
    }

    private static int getInt(String value) {
        int result = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                // Text that is not a whole number, such as "12.5", fails here and leaves 0.
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static int getInt(String key, JSONObject object) {
        return getInt(getRawString(key, object));
    }

    private static long getLong(String value) {
        long result = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static int getInt(JSONObject object, String key) {
        // Uses -1 rather than 0 for absent or unparsable values, so a stored 0 can be told apart
        // from them.
        int result = -1;
        String value = getRawString(key, object);
        if (!TextUtils.isEmpty(value)) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static long getLong(String key, JSONObject object) {
        return getLong(getRawString(key, object));
    }

    private static float getFloat(String value) {
        float result = 0.0f;
        if (!TextUtils.isEmpty(value)) {
            try {
                // Accepts decimal and exponent forms, so "1e3" gives 1000.0.
                result = Float.valueOf(value).floatValue();
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static float getFloat(String key, JSONObject object) {
        return getFloat(getRawString(key, object));
    }
}

/*
 * Wraps Gson to turn JSON text into objects or lists and back again. It returns null instead of
 * throwing when the input is empty or parsing fails, and it logs the error. The shorter overloads
 * delegate with excludeField set to false. Each call builds a fresh Gson instance, so no parser
 * state is shared between calls.
 */
package com.vivo.penengine.common.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * json解析工具类
 */
public class GsonTool {
    private static final String TAG = "GsonTool";

    public static <T> T fromJson(String jsonStr, Class<T> classOfT) {
        return fromJson(jsonStr, classOfT, false);
    }

    /**
     * 解析json
     * @param jsonStr
     * @param classOfT
     * @param excludeField
     * @param <T>
     * @return
     */
    public static <T> T fromJson(String jsonStr, Class<T> classOfT, boolean excludeField) {
        // Empty or null text returns null before a parser is built. Malformed JSON is caught and
        // also yields null, so callers cannot tell the two cases apart.
        T t;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            if (excludeField) {
                gsonBuilder.setExclusionStrategies();
            }
            return gsonBuilder.create().fromJson(jsonStr, classOfT);
        } catch (Exception e) {
            t = null;
            LogUtil.e(TAG, "fromJson error: " + e);
        }
        return t;
    }

    public static <T> T fromJson(String jsonStr, Type type) {
        return fromJson(jsonStr, type, false);
    }

    public static <T> T fromJson(String jsonStr, Type type, boolean excludeField) {
        T t;
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            if (excludeField) {
                gsonBuilder.setExclusionStrategies();
            }
            return gsonBuilder.create().fromJson(jsonStr, type);
        } catch (Exception e) {
            t = null;
            LogUtil.e(TAG, "fromJson error: " + e);
        }
        return t;
    }

    /**
     * An empty or null list gives "", while a serialization failure gives null, so callers must
     * handle both results.
     */
    public static <T> String listToString(ArrayList<T> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        try {
            return new Gson().toJson(list);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson error: " + e);
            return null;
        }
    }

    public static <T> ArrayList<T> stringToList(String json, Type type) {
        // Returns null for empty text and for a parse failure alike.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson error: " + e);
            return null;
        }
    }

    public static String toJson(Object bean) {
        return new Gson().toJson(bean);
    }

    /**
     * Unlike toJson, fields whose value is null are written as explicit JSON nulls instead of
     * being left out.
     */
    public static String toJsonWithNull(Object bean) {
        return new GsonBuilder().serializeNulls().create().toJson(bean);
    }
}

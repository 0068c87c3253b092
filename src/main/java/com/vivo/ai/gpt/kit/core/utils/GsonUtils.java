package com.vivo.ai.gpt.kit.core.utils;

import com.google.gson.Gson;

/**
 * The kit's one Gson, for the JSON it sends and logs.
 */
public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }
}

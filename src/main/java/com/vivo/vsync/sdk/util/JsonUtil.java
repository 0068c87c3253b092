package com.vivo.vsync.sdk.util;

import com.google.gson.Gson;

/** JSON text of objects, for logs and for the wire. */
public final class JsonUtil {
    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJSONString(Object object) {
        return GSON.toJson(object);
    }
}

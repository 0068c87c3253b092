package com.vivo.aisdk.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AI SDK's helpers that the image-recognition frame calls.
 */
public final class Utils {
    /** Data-parse version the SDK asks results in. */
    private static final String DATA_VERSION = "2";

    /**
     * Request modes 1 (picture analysis), 2 (text recognition) and 4 (default analysis).
     */
    public static boolean checkRequestModeValid(int mode) {
        return mode == 1 || mode == 2 || mode == 4;
    }

    /**
     * The caller's parameters plus the data-parse version; null gives a new map.
     */
    public static Map<String, String> buildParmasWithDataVer(Map<String, String> params) {
        Map<String, String> result = params == null ? new HashMap<>() : params;
        result.put("dataVer", DATA_VERSION);
        return result;
    }

    /**
     * Results in the newer parse form (the full answer with "data") from the version the SDK asks
     * for; older versions get the bare data.
     */
    public static boolean isNewDataParseVersion(int dataVersion) {
        return dataVersion >= Integer.parseInt(DATA_VERSION);
    }
}

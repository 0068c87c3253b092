/*
 * Defines integer codes for each divider kind and converts between those codes and their string
 * names. The code-to-name map is fixed at class load and made unmodifiable. The reverse map is
 * derived from it once, so each name must stay unique for the inversion to hold. Both conversions
 * log a message and return a fallback when given unknown input.
 */
package com.android.notes.span.divider;

import com.android.notes.utils.LogUtils2;

import util.MapUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DividerType {
    private static final String TAG = "DividerType";

    /**
     * This is not a drawable kind: getDividerTypeInt returns it for an unrecognized name, and it
     * has no entry in any table of DividerStyleMapping.
     */
    public static final int DEFAULT_DIVIDER = -1;

    public static final int LINE = 0;
    public static final int SHOELACE = 1;
    public static final int SMILE = 2;
    public static final int AI_MEETING = 3;
    public static final int SIMULTANEOUS_INTERPRETATION = 4;
    public static final int DOTTED = 5;

    private static final Map<Integer, String> TYPE_MAP_2_STRING;

    static {
        Map<Integer, String> tempMap = new HashMap<>();
        tempMap.put(LINE, "line");
        tempMap.put(SHOELACE, "xxoo");
        tempMap.put(SMILE, "smile");
        tempMap.put(AI_MEETING, "ai_meeting");
        tempMap.put(SIMULTANEOUS_INTERPRETATION, "interpret");
        tempMap.put(DOTTED, "dotted");
        TYPE_MAP_2_STRING = Collections.unmodifiableMap(tempMap);
    }

    private static final Map<String, Integer> TYPE_MAP_2_INTEGER;

    static {
        TYPE_MAP_2_INTEGER = MapUtils.invert(TYPE_MAP_2_STRING);
    }

    public static String getDividerTypeString(int type) {
        String dividerName = TYPE_MAP_2_STRING.get(type);
        if (dividerName != null) return dividerName;
        LogUtils2.log(TAG, "<getDividerTypeString> unknown typeInt: " + type + ", use line");
        // Unknown codes, including DEFAULT_DIVIDER, come back as "line".
        return "line";
    }

    public static int getDividerTypeInt(String typeName) {
        Integer typeInt = TYPE_MAP_2_INTEGER.get(typeName);
        if (typeInt != null) return typeInt;
        LogUtils2.log(TAG, "<getDividerTypeInt> unknown typeName: " + typeName + ", use 0(line)");
        // The fallback here is DEFAULT_DIVIDER (-1), not LINE.
        return DEFAULT_DIVIDER;
    }
}

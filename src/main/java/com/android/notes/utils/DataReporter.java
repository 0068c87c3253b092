package com.android.notes.utils;

import java.util.Map;

/**
 * Trace events under the names the to-do list calls: the same as
 * {@link VcdAssistantUtils#sendEventWithVarargs} (key, value pairs) and
 * {@link VcdAssistantUtils#sendEventWithParams} (a map).
 */
public class DataReporter {

    public static void report(String eventId, boolean isDelayEvent, String... params) {
        VcdAssistantUtils.sendEventWithVarargs(eventId, isDelayEvent, params);
    }

    public static void reportMap(String eventId, boolean isDelayEvent, Map<String, String> params) {
        VcdAssistantUtils.sendEventWithParams(eventId, isDelayEvent, params);
    }
}

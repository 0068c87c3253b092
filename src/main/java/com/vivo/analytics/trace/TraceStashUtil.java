package com.vivo.analytics.trace;

import java.util.LinkedList;

/**
 * The trace-id stacks: an id added again moves to the top, and the current trace id is the one
 * on top.
 */
public final class TraceStashUtil {
    private TraceStashUtil() {
    }

    public static void add(LinkedList<String> traceList, String traceId) {
        traceList.remove(traceId);
        traceList.addLast(traceId);
    }

    /** The id on top, or "" when the stack is empty. */
    public static String getTraceId(LinkedList<String> traceList) {
        return traceList.isEmpty() ? "" : traceList.getLast();
    }
}

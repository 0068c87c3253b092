package com.android.notes.utils;

/**
 * Delayed main-thread posting under the name the editor calls: the same main handler as {@link ThreadUtils}.
 */
public class HandlerUtils extends ThreadUtils {
}

package com.android.notes.utils;

/**
 * Main-thread posting under the name the AI panel calls: the same main handler as {@link ThreadUtils}.
 */
public class MainThreadUtils extends ThreadUtils {
}

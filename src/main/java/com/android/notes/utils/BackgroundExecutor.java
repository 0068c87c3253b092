package com.android.notes.utils;

/**
 * Background work under the name the editor and AI panel call: the same worker pool as {@link ThreadUtils}.
 */
public class BackgroundExecutor extends ThreadUtils {
}

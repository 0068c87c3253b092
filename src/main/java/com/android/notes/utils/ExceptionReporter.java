package com.android.notes.utils;

/**
 * Error reports under the name the to-do list calls: the same as {@link ReportUtils}.
 */
public class ExceptionReporter extends ReportUtils {
}

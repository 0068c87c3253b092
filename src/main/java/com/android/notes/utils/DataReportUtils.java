package com.android.notes.utils;

/**
 * The usage statistics under this name; see {@link StatisticsUtils}.
 */
public class DataReportUtils extends StatisticsUtils {
}

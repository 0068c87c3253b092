package com.android.notes.utils;

/**
 * The usage statistics under this name (see {@link StatisticsUtils}), plus the report of the
 * "notifications are off" dialog being shown.
 */
public class AnalyticsUtils extends StatisticsUtils {

    public static void reportNotificationDialogShown() {
        reportEvent("002|021|02|040", true);
    }
}

package com.android.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The launch source of a screen or service, under the names its callers use: the report of
 * {@link LaunchFromUtils#reportLaunchFrom} (the come_from extra and the package that started it).
 */
public class ReferrerTracker {

    public static void track(Context context, Intent intent, String referrer) {
        LaunchFromUtils.reportLaunchFrom(context, intent, referrer);
    }

    public static void recordLaunchSource(Context context, Intent intent, String referrer) {
        LaunchFromUtils.reportLaunchFrom(context, intent, referrer);
    }

    public static void trackReferrer(Context context, Intent intent, String referrer) {
        LaunchFromUtils.reportLaunchFrom(context, intent, referrer);
    }

    public static void reportReferrer(Context context, Intent intent, String referrer) {
        LaunchFromUtils.reportLaunchFrom(context, intent, referrer);
    }

    /** Keeps the activity's launch source (the come_from extra) for the reports of the screen. */
    public static void recordReferrer(Activity activity, Intent intent) {
        if (intent != null) {
            LaunchFromUtils.readNotesSource(activity, intent);
        }
    }
}

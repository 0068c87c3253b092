package com.android.notes.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Whether reminders are kept in the calendar app too: the calendar app must be installed in a
 * version that takes the app's events (version code 4500 or later).
 */
public class CalendarSettings {
    private static final String CALENDAR_PACKAGE = "com.evmerel.calendar";
    private static final long MIN_VERSION_CODE = 4500L;
    private static volatile CalendarSettings sInstance;

    private final Context context;

    private CalendarSettings(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CalendarSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CalendarSettings.class) {
                if (sInstance == null) {
                    sInstance = new CalendarSettings(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isEnabled() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(CALENDAR_PACKAGE, 0);
            return info.getLongVersionCode() >= MIN_VERSION_CODE;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

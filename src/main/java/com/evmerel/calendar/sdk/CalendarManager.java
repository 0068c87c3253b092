package com.evmerel.calendar.sdk;

import android.content.Context;

import com.evmerel.calendar.sdk.impl.CalendarSDKImpl;

/**
 * An entry point to get calendar sdk instance.
 */
public class CalendarManager {

    private static volatile ICalendarSDK sSDKInstance;

    /**
     * Get calendar sdk instance in a singleton way.
     * @return sdk interface
     */
    public static ICalendarSDK getSDKInstance(Context context) {
        // Only the first call's context builds the instance; later calls ignore their argument and
        // get that same object back.
        if (sSDKInstance == null) {
            synchronized (CalendarManager.class) {
                if (sSDKInstance == null) {
                    sSDKInstance = new CalendarSDKImpl(context);
                }
            }
        }
        return sSDKInstance;
    }
}

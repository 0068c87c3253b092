package com.evmerel.calendar.sdk.callbacks;

import com.evmerel.calendar.sdk.models.HolidayInfo;

/**
 * Receives the holidays and workdays of a query: status 0 on success, a non-zero status with a
 * null result otherwise.
 */
public interface OnHolidayGotListener {
    void onHolidayGot(int status, HolidayInfo holidayInfo);
}

package com.evmerel.calendar.sdk.models;

import com.evmerel.calendar.sdk.VivoTime;

import vivo.util.VLog;

/**
 * The params for a holiday query
 */
public class HolidayParams {

    private static final String TAG = "CalendarSDK";
    private VivoTime endDate;
    private VivoTime startDate;

    /**
     * Checks only that start is not after end. Both must be set: a null start throws
     * NullPointerException in create().
     */
    public static class Builder {
        private VivoTime end;
        private VivoTime start;

        /**
         * Create HolidayParams object
         * @return HolidayParams, or null if start is after end
         */
        public HolidayParams create() {
            HolidayParams holidayParams;

            if (start.after(end)) {
                VLog.e(TAG, "start must be a date before end");
                holidayParams = null;
            } else {
                holidayParams = new HolidayParams();
                holidayParams.setEndDate(end);
                holidayParams.setStartDate(start);
            }

            return holidayParams;
        }

        /**
         * The end of the period
         * @param end the period end
         * @return Builder
         */
        public Builder setEnd(VivoTime end) {
            this.end = end;
            return this;
        }

        /**
         * The start of the period
         * @param start the period start
         * @return Builder
         */
        public Builder setStart(VivoTime start) {
            this.start = start;
            return this;
        }
    }

    public VivoTime getEndDate() {
        return endDate;
    }

    public VivoTime getStartDate() {
        return startDate;
    }

    public void setEndDate(VivoTime endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(VivoTime startDate) {
        this.startDate = startDate;
    }

    /**
     * Instances come only from Builder.create(), though the public setters can change the dates
     * later.
     */
    private HolidayParams() {}
}

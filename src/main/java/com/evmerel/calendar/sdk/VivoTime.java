/*
 * Mimics the android.text.format.Time API on top of a GregorianCalendar held in mCal, with the
 * zone ID also kept as a string in mTimezone. Setters write calendar fields directly and getters
 * read them back, while every millisecond getter drops the sub-second part. Julian day helpers
 * convert between day numbers and Gregorian dates, and toTime, parse and format2445 go through a
 * Time built from this instant. The weekday constants count from Sunday as 0, whereas Calendar
 * counts from Sunday as 1.
 */
package com.evmerel.calendar.sdk;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * {@link Time}-like wrapper around a {@link GregorianCalendar}.
 */
public class VivoTime {

    /** Constant corresponding to SUNDAY in the weekDay field. */
    public static final int SUNDAY = 0;
    /** Constant corresponding to MONDAY in the weekDay field. */
    public static final int MONDAY = 1;
    /** Constant corresponding to TUESDAY in the weekDay field. */
    public static final int TUESDAY = 2;
    /** Constant corresponding to WEDNESDAY in the weekDay field. */
    public static final int WEDNESDAY = 3;
    /** Constant corresponding to THURSDAY in the weekDay field. */
    public static final int THURSDAY = 4;
    /** Constant corresponding to FRIDAY in the weekDay field. */
    public static final int FRIDAY = 5;
    /** Constant corresponding to SATURDAY in the weekDay field. */
    public static final int SATURDAY = 6;

    public static final String UTC_TIMEZONE = TimeZone.getTimeZone("UTC").getID();

    /**
     * Julian day number of 1970-01-01; getJulianDay(millis, offset) adds it to the count of days
     * since the epoch.
     */
    public static final int EPOCH_JULIAN_DAY = 2440588;

    /**
     * Month lengths used only by setMonth to clamp the day of month.
     */
    private static final int[] monthArray_commonYear = new int[] {31,28,31,30,31,30,31,31,30,31,30,31};
    private static final int[] monthArray_leapYear = new int[] {31,29,31,30,31,30,31,31,30,31,30,31};

    /**
     * Updated by the constructors, setTimeZone, switchTimezone, set(VivoTime) and clear; add and
     * the field setters leave it alone.
     */
    public String mTimezone;

    private GregorianCalendar mCal = null;

    public VivoTime() {
        this(TimeZone.getDefault().getID());
    }

    public VivoTime(String timezone) {
        this(TimeZone.getTimeZone(timezone), null);
    }

    public VivoTime(TimeZone timeZone, Locale locale) {
        this.mTimezone = timeZone.getID();
        if (locale == null) {
            this.mCal = new GregorianCalendar(timeZone);
        } else {
            this.mCal = new GregorianCalendar(timeZone, locale);
        }
    }

    /**
     * Compares instants, not wall-clock fields, so the same moment in two zones compares equal.
     */
    public static int compare(VivoTime a, VivoTime b) {
        return a.mCal.compareTo(b.mCal);
    }

    public static String getCurrentTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * floorDiv puts pre-epoch instants on the earlier day: millis -1 with offset 0 gives -1 day,
     * so the result is 2440587.
     */
    public static int getJulianDay(long millis, long gmtOffset) {
        return (int)Math.floorDiv(millis + gmtOffset, 86400000L) + EPOCH_JULIAN_DAY;
    }

    /**
     * Month is 1-based here, unlike getMonth. Trace for 1970,1,1: a=1, y=6769, m=10, then
     * 1+306+2470685+1692-67+16-32045 = 2440588, which equals EPOCH_JULIAN_DAY.
     */
    public static int getJulianDay(int year, int month, int day) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y/4 - y / 100 + y / 400 - 32045;
    }

    /**
     * Maps Calendar.SUNDAY (1) through Calendar.SATURDAY (7) to 0 through 6; any other value
     * throws.
     */
    public static int toCustimeTimeWeek(int d) {
        switch (d) {
            case Calendar.SUNDAY:
                return SUNDAY;
            case Calendar.MONDAY:
                return MONDAY;
            case Calendar.TUESDAY:
                return TUESDAY;
            case Calendar.WEDNESDAY:
                return WEDNESDAY;
            case Calendar.THURSDAY:
                return THURSDAY;
            case Calendar.FRIDAY:
                return FRIDAY;
            case Calendar.SATURDAY:
                return SATURDAY;
            default:
                throw new RuntimeException("bad day of week: " + d);
        }
    }

    /**
     * Reading the millis first resolves any pending field changes in the old zone, so the instant
     * stays fixed and only the wall-clock fields move to the new zone.
     */
    private void switchTimezone(TimeZone timeZone) {
        long currentTimeMillis = this.getTimeInMillis();
        this.mCal.setTimeZone(timeZone);
        this.mCal.setTimeInMillis(currentTimeMillis);
    }

    public void add(int field, int value) {
        this.mCal.add(field, value);
    }

    public boolean after(VivoTime time) {
        return this.mCal.after(time.mCal);
    }

    public boolean before(VivoTime time) {
        return this.mCal.before(time.mCal);
    }

    public void clear(String timezone) {
        this.mCal.clear();
        this.setTimeZone(timezone);
    }

    /**
     * Only "%H:%M:%S" is supported, with no zero padding (for example 9:5:7); any other pattern
     * yields an empty string.
     */
    public String format(String pattern) {
        return "%H:%M:%S".equals(pattern)
                ? this.getHour() + ":" + this.getMinute() + ":" + this.getSecond() : "";
    }

    public String format2445() {
        return this.toTime().format2445();
    }

    public int getActualMaximum(int field) {
        return this.mCal.getActualMaximum(field);
    }

    /**
     * Raw zone offset plus daylight offset in milliseconds for the current instant; getGmtoff
     * computes the same sum.
     */
    public long getCurrentTimeZoneMillisecond() {
        return this.mCal.get(Calendar.ZONE_OFFSET) + this.mCal.get(Calendar.DST_OFFSET);
    }

    public long getGmtoff() {
        return this.mCal.get(Calendar.ZONE_OFFSET) + this.mCal.get(Calendar.DST_OFFSET);
    }

    public int getHour() {
        return this.mCal.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return this.mCal.get(Calendar.MINUTE);
    }

    public int getMonth() {
        return this.mCal.get(Calendar.MONTH);
    }

    public int getMonthDay() {
        return this.mCal.get(Calendar.DAY_OF_MONTH);
    }

    public int getSecond() {
        return this.mCal.get(Calendar.SECOND);
    }

    /**
     * Integer division truncates toward zero, so 1500 becomes 1000 and -1500 becomes -1000.
     */
    public long getTimeInMillis() {
        return this.mCal.getTimeInMillis() / 1000L * 1000L;
    }

    public int getTimeWeekDay() {
        return toCustimeTimeWeek(this.getWeekDay());
    }

    public TimeZone getTimeZone() {
        return this.mCal.getTimeZone();
    }

    public int getWeekDay() {
        return this.mCal.get(Calendar.DAY_OF_WEEK);
    }

    public int getWeekNumber() {
        return this.mCal.get(Calendar.WEEK_OF_YEAR);
    }

    public int getYear() {
        // Any BC date reports year 0 instead of its era year.
        return this.mCal.get(Calendar.ERA) == GregorianCalendar.BC ? 0 : this.mCal.get(Calendar.YEAR);
    }

    public int getYearday() {
        return this.mCal.get(Calendar.DAY_OF_YEAR);
    }

    public boolean isDst() {
        return this.mCal.get(Calendar.DST_OFFSET) != 0;
    }

    /**
     * The flag is ignored; the result matches toMillis.
     */
    public long normalize(boolean ignoreDaylightSavings) {
        return this.getTimeInMillis();
    }

    /**
     * Parses with Time, then copies its fields back; Time.month is 0-based like Calendar, so the
     * fields transfer unchanged.
     */
    public boolean parse(String s) {
        Time t = this.toTime();
        boolean valid = t.parse(s);
        this.set(t.second, t.minute, t.hour, t.monthDay, t.month, t.year);
        return valid;
    }

    /**
     * Month is 0-based; hour, minute and second keep their current values.
     */
    public void set(int monthDay, int month, int year) {
        this.mCal.set(year, month, monthDay);
    }

    public void set(int second, int minute, int hour, int day, int month, int year) {
        this.mCal.set(year, month, day, hour, minute, second);
    }

    /**
     * Passing false leaves the time of day untouched.
     */
    public void setAllDay(boolean allDay) {
        if(allDay) {
            setHour(0);
            setMinute(0);
            setSecond(0);
        }
    }

    public void setFirstDayOfWeek(int first) {
        this.mCal.setFirstDayOfWeek(first);
    }

    public void setHour(int hour) {
        this.mCal.set(Calendar.HOUR_OF_DAY, hour);
    }

    /**
     * Inverse of getJulianDay(year, month, day): 2440588 gives b=2442002, e=9768011, f=306,
     * g=1532, and therefore day 1, month 1, year 1970. The calendar is then set to midnight in its
     * own zone.
     */
    public long setJulianDay(int julianDay) {
        // Julian day number to Gregorian year, month and day
        int b = julianDay + 1401 + (julianDay * 4 + 274277) / 146097 * 3 / 4 - 38;
        int e = 4 * b + 3;
        int f = e % 1461 / 4;
        int g = f * 5 + 2;

        int day = g % 153 / 5  +1;
        int month = (g / 153 + 2) % 12 + 1;
        int year = e / 1461 - 4716+(14 - month) / 12;
        this.mCal.set(year, month-1, day, 0, 0 , 0);
        return this.toMillis(false);
    }

    public void setMinimalDaysInFirstWeek(int days) {
        this.mCal.setMinimalDaysInFirstWeek(days);
    }

    public void setMinute(int minute) {
        this.mCal.set(Calendar.MINUTE, minute);
    }

    /**
     * Clamps the day before changing the month so a lenient calendar does not roll over: Jan 31
     * 2023 with setMonth(1) becomes Feb 28 rather than Mar 3. The leap-year check uses getYear, so
     * it follows that method's BC rule.
     */
    public void setMonth(int month) {
        int[] days;
        if(this.mCal.isLeapYear(this.getYear())) {
            days = monthArray_leapYear;
        } else {
            days = monthArray_commonYear;
        }
        // Clamp the day so it stays within the new month
        if(month >= 0 && month <= 11 && this.getMonthDay() > days[month]) {
            this.setMonthDay(days[month]);
        }
        this.mCal.set(Calendar.MONTH, month);
    }

    public void setMonthDay(int day) {
        this.mCal.set(Calendar.DAY_OF_MONTH, day);
    }

    public void setSecond(int second) {
        this.mCal.set(Calendar.SECOND, second);
    }

    public void setTimeInMillis(long milis) {
        this.mCal.setTimeInMillis(milis);
    }

    /**
     * Changes the zone without any explicit step to keep the instant; switchTimezone reads the
     * instant first and restores it.
     */
    public void setTimeZone(String timezone) {
        this.mTimezone = timezone;
        this.mCal.setTimeZone(TimeZone.getTimeZone(timezone));
    }

    public void setToNow() {
        this.mCal.setTime(new Date());
    }

    public void setYear(int year) {
        this.mCal.set(Calendar.YEAR, year);
    }

    public void switchTimezone(String timezone) {
        this.mTimezone = timezone;
        this.switchTimezone(TimeZone.getTimeZone(timezone));
    }

    public long toMillis(boolean ignoreDaylightSavings) {
        return this.getTimeInMillis();
    }

    @Override
    public String toString() {
        // The month is printed 1-based, for example UTC,0,1970-1-1.
        return this.getTimeZone().getID()
                + "," + this.getTimeInMillis()
                + "," + this.getYear()
                + "-" + (this.getMonth() + 1)
                + "-" + this.getMonthDay();
    }

    /**
     * The Time uses the same zone ID and the same instant, truncated to whole seconds.
     */
    public Time toTime() {
        Time t = new Time(this.mCal.getTimeZone().getID());
        t.set(this.getTimeInMillis());
        return t;
    }

    public void set(long milis) {
        // -1 is treated as "no value" and leaves the time unchanged.
        if(milis == -1L) {
            return;
        }
        this.mCal.setTimeInMillis(milis);
    }

    public void set(VivoTime time) {
        // Clones the source calendar so later changes to either object do not affect the other.
        this.mCal = (GregorianCalendar)time.mCal.clone();
        this.mTimezone = time.mTimezone;
    }
}

/*
 * Answers the calendar queries of the SDK interface through one context. Lunar fields come from an
 * ICU ChineseCalendar set to the same instant and zone as the given VivoTime, and its extended
 * year becomes a Gregorian start year by subtracting the offset. Stem, branch and animal texts are
 * then picked from resource arrays by that year modulo 10 or 12. A solar term is found when the
 * sun's longitude crosses a 15-degree mark during the day. The month grid's second line shows a
 * festival, then a term, then the lunar day. Holiday and festival requests go to loaders created
 * on first use.
 */
package com.evmerel.calendar.sdk.impl;

import android.content.Context;
import android.content.res.Resources;
import android.icu.util.ChineseCalendar;
import android.util.MonthDisplayHelper;

import com.evmerel.calendar.sdk.ICalendarSDK;
import com.evmerel.calendar.sdk.R;
import com.evmerel.calendar.sdk.VivoTime;
import com.evmerel.calendar.sdk.callbacks.OnFestivalGotListener;
import com.evmerel.calendar.sdk.callbacks.OnHolidayGotListener;
import com.evmerel.calendar.sdk.festival.FestivalDbLoader;
import com.evmerel.calendar.sdk.festival.FestivalQueryInfo;
import com.evmerel.calendar.sdk.holiday.HolidayLoader;
import com.evmerel.calendar.sdk.models.FestivalParams;
import com.evmerel.calendar.sdk.models.HolidayInfo;
import com.evmerel.calendar.sdk.models.HolidayParams;
import com.evmerel.calendar.sdk.models.LunarDateInfo;
import com.evmerel.calendar.sdk.utils.LocaleUtils;

import java.util.Locale;

/**
 * The calendar SDK: Chinese lunar dates (through the platform's ICU Chinese calendar), solar
 * terms (from the sun's apparent longitude), the Buddhist era, and holidays and festivals from
 * their loaders. Texts come from the SDK's arrays and strings.
 */
public class CalendarSDKImpl implements ICalendarSDK {

    /** ICU's extended Chinese year minus this is the Gregorian year the lunar year begins in. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    private final Context mContext;
    private HolidayLoader mHolidayLoader;
    private FestivalDbLoader mFestivalLoader;

    public CalendarSDKImpl(Context context) {
        // Keeps the application context when there is one, otherwise the given context; every
        // resource and loader below goes through it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private Resources res() {
        return mContext.getResources();
    }

    private ChineseCalendar toChinese(VivoTime time) {
        // The zone is carried over by id, so the lunar fields describe the wall-clock day in the
        // time's own zone.
        ChineseCalendar chinese = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone(time.getTimeZone().getID()));
        chinese.setTimeInMillis(time.getTimeInMillis());
        return chinese;
    }

    private int lunarYear(VivoTime time) {
        // For example, an extended year of 4661 gives 2024.
        return toChinese(time).get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
    }

    private String stem(int year) {
        // The index counts from year 4: 2024 gives floorMod(2020, 10) = 0, and floorMod keeps the
        // index non-negative for years before 4.
        return res().getStringArray(R.array.calendarsdk_heavenly_stems)[Math.floorMod(year - 4, 10)];
    }

    private String branch(int year) {
        // Same origin on a cycle of 12, so 2024 gives index 4; the animal name uses the same
        // index, so branch and animal stay in step.
        return res().getStringArray(R.array.calendarsdk_heavenly_branchs)[Math.floorMod(year - 4, 12)];
    }

    @Override
    public String getLunarYearAnimal(VivoTime time) {
        return res().getStringArray(R.array.calendarsdk_animal_years)[Math.floorMod(lunarYear(time) - 4, 12)];
    }

    @Override
    public String getLunarYearShort(VivoTime time) {
        int year = lunarYear(time);
        return stem(year) + branch(year);
    }

    @Override
    public String getLunarYearLong(VivoTime time) {
        return getLunarYearShort(time) + getLunarYearAnimal(time) + res().getString(R.string.calendarsdk_year);
    }

    private String monthName(int month, boolean leap) {
        // month is 1-based, so month 1 takes entry 0; a leap month gets the leap prefix in front
        // of the whole name.
        String name = res().getStringArray(R.array.calendarsdk_lunar_months)[month - 1]
                + res().getString(R.string.calendarsdk_month);
        return leap ? res().getString(R.string.calendarsdk_per_leapmonth) + name : name;
    }

    private String dayName(int day) {
        String[] prefix = res().getStringArray(R.array.calendarsdk_lunar_days_prefix);
        String[] suffix = res().getStringArray(R.array.calendarsdk_lunar_days_suffix);
        // For 20 and 30 the rule below is not used: the tens digit picks a suffix and suffix[9]
        // follows, so 20 gives suffix[1] + suffix[9].
        if (day == 20 || day == 30) {
            // 二十, 三十: the round days are written with the plain number
            return suffix[day / 10 - 1] + suffix[9];
        }
        // Otherwise the tens of day - 1 pick the prefix and the units the suffix: day 15 gives
        // prefix[1] + suffix[4], and day 10 gives prefix[0] + suffix[9].
        return prefix[(day - 1) / 10] + suffix[(day - 1) % 10];
    }

    @Override
    public LunarDateInfo getLunarDate(VivoTime time) {
        ChineseCalendar chinese = toChinese(time);
        int year = chinese.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET;
        // ICU months are 0-based; a leap month keeps the number of the month it follows and only
        // IS_LEAP_MONTH tells them apart.
        int month = chinese.get(ChineseCalendar.MONTH) + 1;
        int day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        boolean leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        LunarDateInfo info = new LunarDateInfo(year, month, day, leap);
        // The year is written in digits, not as stem and branch, followed by the year text, month
        // name and day name.
        info.setChineseDate(year + res().getString(R.string.calendarsdk_year) + monthName(month, leap) + dayName(day));
        return info;
    }

    @Override
    public VivoTime getSolarDate(LunarDateInfo lunarDateInfo) {
        ChineseCalendar chinese = new ChineseCalendar();
        // clear() resets every field, so the result starts at midnight of the lunar day instead of
        // taking the current time of day.
        chinese.clear();
        chinese.set(ChineseCalendar.EXTENDED_YEAR, lunarDateInfo.getYear() + EXTENDED_YEAR_OFFSET);
        chinese.set(ChineseCalendar.MONTH, lunarDateInfo.getMonth() - 1);
        chinese.set(ChineseCalendar.IS_LEAP_MONTH, lunarDateInfo.isLeapMonth() ? 1 : 0);
        chinese.set(ChineseCalendar.DAY_OF_MONTH, lunarDateInfo.getDay());
        VivoTime time = new VivoTime();
        time.setTimeInMillis(chinese.getTimeInMillis());
        return time;
    }

    /** The sun's apparent ecliptic longitude in degrees at the given instant (low-precision solar theory). */
    private static double sunLongitude(long millis) {
        // t is Julian centuries since J2000.0: millis / 86400000 + 2440587.5 is the Julian date,
        // since the Unix epoch is JD 2440587.5.
        double t = (millis / 86400000.0 + 2440587.5 - 2451545.0) / 36525.0;
        // l0 is the sun's mean longitude and m its mean anomaly; c, the equation of centre, turns
        // the mean longitude into the true one.
        double l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t;
        double m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t);
        double c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * Math.sin(m)
                + (0.019993 - 0.000101 * t) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m);
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        // The constant and the omega term correct for aberration and nutation, giving the apparent
        // longitude.
        double lambda = l0 + c - 0.00569 - 0.00478 * Math.sin(omega);
        // Java's % keeps the sign of a negative value, so adding 360 and reducing again maps every
        // result into [0, 360).
        return ((lambda % 360) + 360) % 360;
    }

    @Override
    public String getSolarTerm(VivoTime time) {
        VivoTime day = new VivoTime(time.getTimeZone().getID());
        // Rebuilds the date alone as an all-day time, so start is the beginning of that calendar
        // day in the time's zone and the check covers the whole day.
        day.set(time.getMonthDay(), time.getMonth(), time.getYear());
        day.setAllDay(true);
        long start = day.getTimeInMillis();
        double from = sunLongitude(start);
        double to = sunLongitude(start + 86400000L);
        // The sun moves about one degree a day, so a drop means 0 was crossed; adding 360 keeps to
        // above from, as in 359.5 to 360.5.
        if (to < from) {
            to += 360;
        }
        int crossed = (int) Math.floor(to / 15.0);
        // crossed * 15 is the highest multiple of 15 up to to; if it is not above from, no term
        // begins that day: 280.2 to 281.2 gives 270, which is at most 280.2.
        if (crossed * 15.0 <= from) {
            return null;
        }
        // The terms start with 小寒 at 285 degrees.
        int index = Math.floorMod(crossed * 15 - 285, 360) / 15;
        return res().getStringArray(R.array.calendarsdk_solar_term)[index];
    }

    @Override
    public int[] getBEDate(VivoTime time) {
        // The Buddhist era year is the Gregorian year plus 543, so 2024 becomes 2567; month and
        // day pass through unchanged.
        return new int[] {time.getYear() + 543, time.getMonth(), time.getMonthDay()};
    }

    @Override
    public boolean showChineseLunar() {
        Locale locale = Locale.getDefault();
        // Only language zh with country CN counts; zh-TW or zh with no country gives false.
        return "zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry());
    }

    @Override
    public boolean showBE() {
        return LocaleUtils.isThaiCalendar(mContext);
    }

    private HolidayLoader holidayLoader() {
        // Each loader is created on its first use and reused for every later request.
        if (mHolidayLoader == null) {
            mHolidayLoader = new HolidayLoader(mContext);
        }
        return mHolidayLoader;
    }

    private FestivalDbLoader festivalLoader() {
        if (mFestivalLoader == null) {
            mFestivalLoader = new FestivalDbLoader(mContext);
        }
        return mFestivalLoader;
    }

    @Override
    public HolidayInfo getHolidays(HolidayParams holidayParams) {
        return holidayLoader().getHolidays(holidayParams.getStartDate(), holidayParams.getEndDate());
    }

    @Override
    public void getHolidays(HolidayParams holidayParams, OnHolidayGotListener listener) {
        holidayLoader().loadHolidays(holidayParams.getStartDate(), holidayParams.getEndDate(), listener);
    }

    /** The lunar festival of the date ("MMdd" in calendarsdk_lunar_holiday_date), or null. */
    private String lunarFestival(VivoTime time, LunarDateInfo lunar) {
        if (lunar.isLeapMonth()) {
            return null;
        }
        // Locale.ROOT keeps the digits ASCII. Lunar month 8, day 15 becomes 0815, matched against
        // the dates with the name at the same index, up to the shorter array.
        String key = String.format(Locale.ROOT, "%02d%02d", lunar.getMonth(), lunar.getDay());
        String[] dates = res().getStringArray(R.array.calendarsdk_lunar_holiday_date);
        String[] names = res().getStringArray(R.array.calendarsdk_lunar_holiday);
        for (int i = 0; i < dates.length && i < names.length; i++) {
            if (dates[i].equals(key)) {
                return names[i];
            }
        }
        // With no dated festival, the day is the spring eve when the next day is day 1 of lunar
        // month 1, not leap, whether the twelfth month has 29 or 30 days.
        VivoTime next = new VivoTime(time.getTimeZone().getID());
        next.setTimeInMillis(time.getTimeInMillis());
        next.add(java.util.Calendar.DAY_OF_MONTH, 1);
        LunarDateInfo tomorrow = getLunarDate(next);
        if (tomorrow.getMonth() == 1 && tomorrow.getDay() == 1 && !tomorrow.isLeapMonth()) {
            return res().getString(R.string.calendarsdk_spring_eve);
        }
        return null;
    }

    @Override
    public void getMonthSecondLine(MonthDisplayHelper monthDisplayHelper, String[][] sencondLineInfos) {
        // Fills at most the 6 by 7 month grid and never goes past the array's own rows or columns.
        for (int row = 0; row < sencondLineInfos.length && row < 6; row++) {
            for (int column = 0; column < sencondLineInfos[row].length && column < 7; column++) {
                int year = monthDisplayHelper.getYear();
                int month = monthDisplayHelper.getMonth();
                if (!monthDisplayHelper.isWithinCurrentMonth(row, column)) {
                    // A cell outside the shown month belongs to the previous month on the first
                    // row and to the next month on later rows.
                    month += row == 0 ? -1 : 1;
                }
                VivoTime time = new VivoTime();
                // Starts from the first day of the helper's year and adds the month offset, so
                // month -1 or 12 rolls into the adjacent year before the helper's day is set.
                time.set(0, 0, 12, 1, 0, year);
                time.add(java.util.Calendar.MONTH, month);
                time.set(0, 0, 12, monthDisplayHelper.getDayAt(row, column), time.getMonth(), time.getYear());
                LunarDateInfo lunar = getLunarDate(time);
                // A lunar festival or the spring eve comes first, then a solar term, then the
                // month name on lunar day 1, otherwise the day name.
                String text = lunarFestival(time, lunar);
                if (text == null) {
                    text = getSolarTerm(time);
                }
                if (text == null) {
                    text = lunar.getDay() == 1 ? monthName(lunar.getMonth(), lunar.isLeapMonth()) : dayName(lunar.getDay());
                }
                sencondLineInfos[row][column] = text;
            }
        }
    }

    private FestivalQueryInfo toQuery(FestivalParams festivalParams) {
        FestivalQueryInfo queryInfo = new FestivalQueryInfo();
        // Both ends of the range are formatted from their instants; area and language are copied
        // as given.
        queryInfo.start = FestivalQueryInfo.formatDate(festivalParams.getStartDate().getTimeInMillis());
        queryInfo.end = FestivalQueryInfo.formatDate(festivalParams.getEndDate().getTimeInMillis());
        queryInfo.areaCode = festivalParams.getArea();
        queryInfo.language = festivalParams.getLanguage();
        return queryInfo;
    }

    @Override
    public void getFestivalFromLocal(FestivalParams festivalParams, OnFestivalGotListener listener) {
        festivalLoader().query(toQuery(festivalParams), listener);
    }

    @Override
    public void getFestivalFromRemote(FestivalParams festivalParams, OnFestivalGotListener listener) {
        festivalLoader().queryRemote(toQuery(festivalParams), listener);
    }
}

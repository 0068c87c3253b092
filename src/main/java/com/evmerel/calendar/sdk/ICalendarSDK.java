package com.evmerel.calendar.sdk;

import android.util.MonthDisplayHelper;

import com.evmerel.calendar.sdk.callbacks.OnFestivalGotListener;
import com.evmerel.calendar.sdk.callbacks.OnHolidayGotListener;
import com.evmerel.calendar.sdk.models.FestivalParams;
import com.evmerel.calendar.sdk.models.HolidayInfo;
import com.evmerel.calendar.sdk.models.HolidayParams;
import com.evmerel.calendar.sdk.models.LunarDateInfo;

/**
 * Interface of Calendar SDK.
 */
public interface ICalendarSDK {

    /**
     * Get lunar animal year of a date.
     * @param time specified date
     */
    String getLunarYearAnimal(VivoTime time);

    /**
     * Get short Gan-Zhi name of a date.
     * @param time specified date
     */
    String getLunarYearShort(VivoTime time);

    /**
     * Get long Gan-Zhi name of a date.
     * @param time specified date
     */
    String getLunarYearLong(VivoTime time);

    /**
     * Get Lunar date info of a date.
     * @param time specified date
     * @return result LunarDateInfo
     */
    LunarDateInfo getLunarDate(VivoTime time);

    /**
     * Get solar date of a specified Lunar date.
     * @param lunarDateInfo specified Lunar date
     * @return result solar date
     */
    VivoTime getSolarDate(LunarDateInfo lunarDateInfo);

    /**
     * Get solar term of a date if have.
     * @param time specified date
     * @return result solar term
     */
    String getSolarTerm(VivoTime time);

    /**
     * Get Buddha Era date of a specified date.
     * @param time specified date
     * @return result Buddha Era date
     */
    int[] getBEDate(VivoTime time);

    /**
     * If display Lunar calendar or not.
     * @return yes for display.
     */
    boolean showChineseLunar();

    /**
     * If display buddha era date or not.
     * @return yes for display.
     */
    boolean showBE();

    /**
     * Get holiday of a month.
     * @param holidayParams HolidayParams
     * @return holiday info
     */
    HolidayInfo getHolidays(HolidayParams holidayParams);

    /**
     * Get holidays of a month using callback way.
     * @param holidayParams HolidayParams
     * @param listener callback to return result
     */
    void getHolidays(HolidayParams holidayParams, OnHolidayGotListener listener);

    /**
     * Get second line festival info of MonthDisplayHelper.
     * @param monthDisplayHelper MonthDisplayHelper data object
     * @param sencondLineInfos festival info array
     */
    void getMonthSecondLine(MonthDisplayHelper monthDisplayHelper,
                            String[][] sencondLineInfos);

    /**
     * Get festival just from local cache.
     * @param festivalParams FestivalParams
     * @param listener callback to return result
     */
    void getFestivalFromLocal(FestivalParams festivalParams, OnFestivalGotListener listener);

    /**
     * Get festival from server.
     * @param festivalParams FestivalParams
     * @param listener callback to return result
     */
    void getFestivalFromRemote(FestivalParams festivalParams, OnFestivalGotListener listener);
}

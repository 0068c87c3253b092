package com.evmerel.calendar.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evmerel.calendar.sdk.models.LunarDateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The alarm list shows the lunar date of each reminder: NoteListItem drops the first five
 * characters ("2024年") of getChineseDate() and shows the month and day.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarManagerTest {

    private static VivoTime day(int year, int month, int dayOfMonth) {
        VivoTime time = new VivoTime("Asia/Shanghai");
        time.set(0, 0, 12, dayOfMonth, month - 1, year);
        return time;
    }

    private static ICalendarSDK sdk() {
        return CalendarManager.getSDKInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void lunarDatesAsTheAlarmListShowsThem() {
        // Spring Festival 2024, the last day of the year before, and a day in the leap second month of 2023
        assertEquals("正月初一", sdk().getLunarDate(day(2024, 2, 10)).getChineseDate().substring(5));
        assertEquals("腊月三十", sdk().getLunarDate(day(2024, 2, 9)).getChineseDate().substring(5));
        LunarDateInfo leap = sdk().getLunarDate(day(2023, 3, 22));
        assertTrue(leap.isLeapMonth());
        assertEquals("2023年闰二月初一", leap.getChineseDate());
        assertEquals("二十", sdk().getLunarDate(day(2024, 2, 29)).getChineseDate().substring(7));
    }

    @Test
    public void lunarDateRoundTripsToTheSolarDay() {
        VivoTime solar = sdk().getSolarDate(sdk().getLunarDate(day(2023, 4, 5)));
        assertEquals(2023, solar.getYear());
        assertEquals(3, solar.getMonth());
        assertEquals(5, solar.getMonthDay());
    }

    @Test
    public void yearNamesAndSolarTerms() {
        assertEquals("甲辰", sdk().getLunarYearShort(day(2024, 6, 1)));
        assertEquals("龙", sdk().getLunarYearAnimal(day(2024, 6, 1)));
        // before the Spring Festival the year is still 癸卯 (rabbit)
        assertEquals("兔", sdk().getLunarYearAnimal(day(2024, 2, 1)));
        assertEquals("立春", sdk().getSolarTerm(day(2024, 2, 4)));
        assertEquals("冬至", sdk().getSolarTerm(day(2023, 12, 22)));
        assertNull(sdk().getSolarTerm(day(2024, 2, 5)));
    }
}

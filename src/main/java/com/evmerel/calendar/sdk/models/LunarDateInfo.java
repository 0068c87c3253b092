package com.evmerel.calendar.sdk.models;

/**
 * A date of the Chinese lunar calendar: the Gregorian year in which the lunar year begins, the
 * lunar month (1-12, with a flag for a leap month), the day (1-30) and its Chinese text
 * (for example "2024年三月初五").
 */
public class LunarDateInfo {
    private int year;
    private int month;
    private int day;
    private boolean leapMonth;
    private String chineseDate;

    public LunarDateInfo() {
    }

    public LunarDateInfo(int year, int month, int day, boolean leapMonth) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.leapMonth = leapMonth;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isLeapMonth() {
        return leapMonth;
    }

    public String getChineseDate() {
        return chineseDate;
    }

    public void setChineseDate(String chineseDate) {
        this.chineseDate = chineseDate;
    }

    @Override
    public String toString() {
        return "LunarDateInfo{" + year + "-" + (leapMonth ? "L" : "") + month + "-" + day + ", " + chineseDate + "}";
    }
}

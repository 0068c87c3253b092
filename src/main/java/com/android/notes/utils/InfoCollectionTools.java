/*
 * Keeps daily usage counters and last-seen values in a SharedPreferences file named
 * "info_collection", opened lazily by ensurePrefs. increaseCount adds one to today's counter,
 * keyed info_collection_<name>_<yyyyMMdd>, then calls saveValue, which stores the value under
 * info_save_<name> and masks it for the keys in sensitiveKeys. queryCountInPeriod sums past daily
 * counters on a background thread and delivers the total on the main thread, and
 * clearExpiredCounts deletes counters older than a year. Every public method returns early, or
 * returns "", when DisplayUtils.isExportProject() is true.
 */
package com.android.notes.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import storage.PrefsProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class InfoCollectionTools {
    /**
     * Shared by all methods; it stays null until ensurePrefs first runs.
     */
    private static SharedPreferences prefs;

    /**
     * Names whose values saveValue masks before storing.
     */
    private static final Set sensitiveKeys = new HashSet(Arrays.asList(new String[]{"info_vaid", "info_open_id"}));

    public interface CountCallback {
        void onCount(int count);
    }


    /**
     * sumCountsInPeriod passes calendarField and the negated amount to Calendar.add; for example,
     * RECENT_1_MONTH moves the start back one MONTH from today's midnight.
     */
    public enum Period {
        /** 最近7天 */
        RECENT_7_DAYS(7, Calendar.DAY_OF_YEAR),
        /** 最近1个月 */
        RECENT_1_MONTH(1, Calendar.MONTH),
        /** 最近3个月 */
        RECENT_3_MONTHS(3, Calendar.MONTH),
        /** 最近1年 */
        RECENT_1_YEAR(1, Calendar.YEAR);

        final int calendarField;
        final int amount;

        Period(int amount, int calendarField) {
            this.calendarField = calendarField;
            this.amount = amount;
        }
    }

    /**
     * 构建计数器存储的日期key
     * @param name 属性名称
     * @param dateSuffix 日期后缀
     * @return 计数器存储的日期key
     */
    private static String buildCollectionKey(String name, String dateSuffix) {
        // sumCountsInPeriod rebuilds this key for each day, and removeExpiredEntries reads back
        // the 8-character date suffix.
        StringBuilder sb = new StringBuilder();
        sb.append("info_collection").append("_").append(name).append("_")
                .append(dateSuffix);
        return sb.toString();
    }

    /**
     * 构建当前值保存的key
     * @param name 属性名称
     * @return 当前值保存的key
     */
    private static String buildSaveKey(String name) {
        return "info_save" + "_" + name;
    }

    /**
     * 确保InfoCollection的SharedPreferences已初始化
     */
    private static void ensurePrefs() {
        if (prefs == null) {
            initPrefs();
        }
    }

    public static void clearExpiredCounts() {
        if (DisplayUtils.isExportProject()) {
            return;
        }
        ThreadUtils.runInBackground(() -> {
            removeExpiredEntries();
        });
    }

    /**
     * 获取时间的yyyyMMdd格式
     * @param date 日期
     * @return yyyyMMdd格式
     */
    private static String formatDate(Date date) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared across
        // the background threads that call this.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 获取指定的时间段内汇总计数
     * @param key 要获取的属性名称
     * @param period 时间段
     * @param callback 计数回调
     */
    public static void queryCountInPeriod(String key, Period period, CountCallback callback) {
        if (DisplayUtils.isExportProject()) {
            return;
        }
        ThreadUtils.runInBackground(() -> {
            sumCountsInPeriod(period, callback, key);
        });
    }

    /**
     * 获取属性保存的值
     * @param key 属性名称
     * @return 属性保存的值
     */
    public static String getSavedValue(String key) {
        if (DisplayUtils.isExportProject()) {
            return "";
        }
        ensurePrefs();
        return prefs.getString(buildSaveKey(key), "");
    }

    /**
     *
     *  @return 当前日期的yyyyMMdd格式
     */
    private static String todayString() {
        return formatDate(new Date());
    }

    /**
     * 获取时间的起始时间（即当天的00:00）
     * @return 当前日期的起始时间
     */
    private static Calendar getStartOfDay() {
        Calendar calendar = Calendar.getInstance();
        // Hours, minutes, seconds and milliseconds are cleared, so this is exactly 00:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 初始化InfoCollection的SharedPreferences
     */
    private static void initPrefs() {
        prefs = PrefsProvider.getSharedPreferences(AppContextHolder.getContext().getApplicationContext(), "info_collection");
    }

    /**
     * 清理过期一年以上的计数器数据
     */
    private static void removeExpiredEntries() {
        ensurePrefs();
        // The cutoff is today's midnight minus one year; only counters dated strictly before it
        // are removed, so a counter from exactly one year ago is kept.
        Calendar cutoffCal = InfoCollectionTools.getStartOfDay();
        cutoffCal.add(Calendar.YEAR, -1);
        Date cutoffDate = cutoffCal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        SharedPreferences.Editor editor = prefs.edit();
        // Removals are queued on the editor while looping over the getAll snapshot, then applied
        // once at the end.
        Map<String, ?> all = prefs.getAll();
        for (String key : all.keySet()) {
            // Only counter keys are considered, so info_save_ values are never pruned.
            if (!key.startsWith("info_collection_")) {
                continue;
            }
            if (key.length() < 8) {
                editor.remove(key);
                continue;
            }
            // The trailing 8 characters should be the yyyyMMdd date; a suffix that cannot be
            // parsed causes the key to be removed.
            String datePart = key.substring(key.length() - 8);
            try {
                Date date = sdf.parse(datePart);
                if (date != null && date.before(cutoffDate)) {
                    editor.remove(key);
                }
            } catch (ParseException e) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    private static void notifyCount(CountCallback callback, int total) {
        if (callback != null) {
            callback.onCount(total);
        }
    }

    /**
     * 汇总指定时间段内的计数
     * @param period 时间段
     * @param callback 计数回调
     */
    private static void sumCountsInPeriod(Period period, CountCallback callback, String key) {
        ensurePrefs();
        Calendar today = InfoCollectionTools.getStartOfDay();
        Calendar startDay = InfoCollectionTools.getStartOfDay();
        // For RECENT_7_DAYS, startDay is midnight 7 days back. The cursor starts at yesterday and
        // steps back while it is not before startDay, so it sums days -1 to -7 (seven days), and
        // today's counter is excluded.
        startDay.add(period.calendarField, -period.amount);
        Calendar cursor = InfoCollectionTools.getStartOfDay();
        cursor.add(Calendar.DAY_OF_YEAR, -1);
        int total = 0;
        while (!cursor.before(startDay)) {
            // With no callback there is nothing to report, so the loop stops without summing.
            if (callback == null) {
                return;
            }
            Date d = cursor.getTime();
            String dateStr = formatDate(d);
            String collectionKey = buildCollectionKey(key, dateStr);
            total += prefs.getInt(collectionKey, 0);
            cursor.add(Calendar.DAY_OF_YEAR, -1);
        }
        if (callback != null) {
            final int finalTotal = total;
            // The total is computed in the background but always delivered on the main thread.
            MainThreadRunner.runOnMainThread(() -> notifyCount(callback, finalTotal));
        }
    }

    private static String maskSensitive(String value) {
        // Values shorter than 8 characters are fully hidden. Longer values keep their first and
        // last four characters, so "abcdefghij" becomes "abcd****ghij".
        if (value == null || value.length() < 8) {
            return "****";
        }
        return value.substring(0, 4) + "****" + value.substring(value.length() - 4);
    }

    /**
     * 更新数据收集值
     * @param name 属性名称
     * @param value 属性值
     */
    public static void saveValue(String name, String value) {
        if (DisplayUtils.isExportProject()) {
            return;
        }
        ensurePrefs();
        // Empty or null values are stored as they are, even for sensitive names.
        String newValue = (sensitiveKeys.contains(name) && !TextUtils.isEmpty(value))
                ? maskSensitive(value)
                : value;
        // The comparison with the stored value (default "") skips redundant writes. A null value
        // differs from "" and is written, which SharedPreferences treats as removing the key.
        if (!TextUtils.equals(newValue, getSavedValue(name))) {
            String key = buildSaveKey(name);
            prefs.edit().putString(key, newValue).apply();
        }
    }

    /**
     * 更新数据收集计数
     * @param name 属性名称
     * @param value 属性值
     */
    public static void increaseCount(String name, String value) {
        if (DisplayUtils.isExportProject()) {
            return;
        }
        ensurePrefs();
        String key = buildCollectionKey(name, todayString());
        // A missing counter reads as 0, so the first call of the day stores 1.
        int count = prefs.getInt(key, 0);
        prefs.edit().putInt(key, count + 1).apply();
        // The value is recorded each time the counter is bumped.
        saveValue(name, value);
    }
}

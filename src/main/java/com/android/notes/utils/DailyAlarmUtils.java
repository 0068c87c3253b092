package com.android.notes.utils;

/**
 * The daily bill reminder under the names the broadcast code calls: the same stored switch and
 * time as {@link BillPrefs}.
 */
public class DailyAlarmUtils {

    public static long getAlarmTime() {
        return BillPrefs.getDailyAlarmTime();
    }

    public static void setAlarmTime(long time) {
        BillPrefs.setDailyAlarmTime(time);
    }

    public static boolean isChecked() {
        return BillPrefs.isDailyAlarmEnabled();
    }

    public static void setChecked(boolean checked) {
        BillPrefs.setDailyAlarmEnabled(checked);
    }
}

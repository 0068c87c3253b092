package com.android.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The bill settings kept in the "note_file" preferences: the auto-account switch and its pending
 * sync to the AI engine, and the daily bill reminder's dialogs; its time and switch are the ones
 * {@link BillUtils} stores, which the bill theme list and the newer settings screen set.
 */
public class BillPrefs {
    private static final String PREFS = "note_file";
    private static final String KEY_PENDING = "bill_state_pending";
    private static final String KEY_BILL_STATE = "bill_state";
    private static final String KEY_DAILY_ALARM_CLOSED = "daily_alarm_closed";
    private static final String KEY_NOTIFICATION_DIALOG_SHOWN = "notification_dialog_shown";
    private static final String KEY_THEME_CARD_ALARM_PENDING = "theme_card_alarm_pending";

    /** Whether the auto-account switch changed since the bill list was last loaded. */
    private static volatile boolean changed;

    private static SharedPreferences prefs(Context context) {
        return ApplicationUtils.getApplicationContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setPending(Context context, boolean pending) {
        prefs(context).edit().putBoolean(KEY_PENDING, pending).apply();
    }

    public static void setChanged(boolean value) {
        changed = value;
    }

    /** The auto-account switch as the AI engine is told: 1 on, 0 off. */
    public static void setBillState(Context context, int state) {
        prefs(context).edit().putInt(KEY_BILL_STATE, state).apply();
    }

    /** The daily reminder time in ms, or -1 when none was chosen. */
    public static long getDailyAlarmTime() {
        return BillUtils.getBillDailyAlarmTime();
    }

    public static void setDailyAlarmTime(long time) {
        BillUtils.setBillDailyAlarmTime(time);
    }

    public static void saveDailyAlarmTime(long time) {
        setDailyAlarmTime(time);
    }

    public static boolean isDailyAlarmEnabled() {
        return BillUtils.isBillDailyAlarmOpen();
    }

    public static void setDailyAlarmEnabled(boolean enabled) {
        BillUtils.setBillDailyAlarmOpen(enabled);
    }

    /** The user turned the daily reminder off themselves. */
    public static void setDailyAlarmClosed(boolean closed) {
        prefs(null).edit().putBoolean(KEY_DAILY_ALARM_CLOSED, closed).apply();
    }

    public static void setNotificationDialogShown(boolean shown) {
        prefs(null).edit().putBoolean(KEY_NOTIFICATION_DIALOG_SHOWN, shown).apply();
    }

    /** A reminder the bill theme card asked for that could not be turned on yet. */
    public static void setThemeCardAlarmPending(boolean pending) {
        prefs(null).edit().putBoolean(KEY_THEME_CARD_ALARM_PENDING, pending).apply();
    }
}

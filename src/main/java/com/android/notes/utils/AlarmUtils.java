/*
 * Keeps one marker note for a daily alarm in the notes provider and schedules exact system alarms
 * for it. updateDailyAlarm is the entry point: it finds the row whose new_content holds the marker
 * text and updates it, or inserts one when none exists. Only the update path, with the alarm on,
 * continues into createAlarmClock, which registers a wakeup broadcast back to this package. The
 * last two methods report capability: one returns a fixed false, and the other asks AlarmManager
 * through reflection.
 */
package com.android.notes.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.notes.NotesApplication;
import com.android.notes.db.VivoNotesContract;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmUtils {
    private static final String TAG = "AlarmUtils";

    /**
     * Writes a complete marker row, but a non-positive time returns before anything is written.
     * alarmtime and alarm_old_time both start at the requested time, and state is 1 when the alarm
     * is on and 0 when it is off.
     */
    private static void insertAlarmNote(boolean isAlarmNoteOn, long timeMillis) {
        Logger.d(TAG, "insertAlarmNote isAlarmOn=" + isAlarmNoteOn +
                ", alarmTime=" + timeMillis);
        if(timeMillis <= 0){
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy.MM.dd HH:mm:ss");
        String curTime = format.format(date);
        // Drops the separators to leave yyyyMMddHHmmss. Offsets 0-4 take the year, and 5-7, 8-10,
        // 11-13, 14-16 and 17-19 each skip one dot, space or colon to take the month, day, hour,
        // minute and second.
        curTime = curTime.substring(0, 4) + curTime.substring(5, 7)
                + curTime.substring(8, 10) + curTime.substring(11, 13)
                + curTime.substring(14, 16) + curTime.substring(17, 19);
        values.put("date", curTime);
        values.put("new_content", "DAILY_ALARM_NOTE_CONTENT");
        values.put("reachable_encrypted_content", "");
        values.put("content_no_tag", "");
        values.put("color", 5);
        values.put("font_style_position", "");
        values.put("curtimemillis", currentTimeMillis);
        values.put("is_default", 0);
        // 插入则设置最新
        values.put("time_for_top_sort", currentTimeMillis);

        values.put("alarmtime", timeMillis);
        values.put("alarm_old_time", timeMillis);
        if (isAlarmNoteOn) {
            values.put("state", 1);
        } else {
            values.put("state", 0);
        }
        values.put("has_passwd", 0);
        values.put("has_alarm", 1);
        values.put("has_photo", 0);
        values.put("has_contact", 0);
        values.put("folderID", 0);
        values.put("dirty", 2);
        NotesApplication.getInstance().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
        return;
    }

    /**
     * Addresses the row by appending its id to the content URI, so id 12 gives CONTENT_URI/12.
     * Nothing runs unless the id and the time are both positive, and a system alarm is scheduled
     * only when the alarm is on.
     */
    private static void updateAlarmNote(long alarmNoteId, boolean isAlarmNoteOn, long timeMillis) {
        Logger.d(TAG, "updateAlarmNote id=" + alarmNoteId + ", isAlarmOn=" + isAlarmNoteOn
                + ", alarmTime=" + timeMillis);
        if(alarmNoteId > 0 && timeMillis > 0){
            Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + alarmNoteId);
            ContentValues values = new ContentValues();
            values.put("alarmtime", timeMillis);
            if (isAlarmNoteOn) {
                values.put("state", 1);
            } else {
                values.put("state", 0);
            }
            values.put("new_content", "DAILY_ALARM_NOTE_CONTENT");
            int num = NotesApplication.getInstance().getContentResolver().update(noteUri, values, null, null);
            Logger.d(TAG, "updateAlarmNote num = " + num);
            if (isAlarmNoteOn) {
                createAlarmClock(timeMillis);
            }
        }
    }

    /**
     * Reads only _id, and if any marker row exists, the first one returned is updated. Provider
     * failures are logged and swallowed, and the cursor is closed in every case.
     */
    public static void updateDailyAlarm(boolean isAlarmNoteOn, long timeMillis) {
        Logger.d(TAG, "---updateDailyAlarm---");
        Cursor cursor = null;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(
                    VivoNotesContract.Note.CONTENT_URI, new String[] {
                            "_id"
                    }, "new_content='DAILY_ALARM_NOTE_CONTENT'", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                updateAlarmNote(cursor.getLong(cursor.getColumnIndex("_id")), isAlarmNoteOn, timeMillis);
            } else {
                insertAlarmNote(isAlarmNoteOn, timeMillis);
            }
        } catch (Exception e) {
            Logger.e(TAG, "updateDailyAlarm FAILED!" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return;
    }

    // 创建一个系统闹钟
    public static void createAlarmClock(long alarmTime) {
        // Non-positive times are ignored. RTC_WAKEUP with the exact, allow-while-idle call fires
        // at that wall-clock instant and wakes the device even when it is idle.
        if(alarmTime <= 0) return;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date(alarmTime));
        Logger.d(TAG, "createAlarmClock = " + date);
        AlarmManager m = (AlarmManager) NotesApplication.getInstance().
                getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent("com.android.notes.ALARM_NOTE");
        alarmIntent.setPackage("com.android.notes");
        alarmIntent.putExtra("alarmTime", alarmTime);

        // Bumps the stored request code and saves it before use, so each PendingIntent is distinct
        // and FLAG_UPDATE_CURRENT does not overwrite an earlier pending alarm with the same
        // action. For example, a stored 7 gives request code 8.
        int requestId = NotesUtils.getIntPref(NotesApplication
                .getInstance(), "notes_alarm_id");
        requestId += 1;
        NotesUtils.saveInt(NotesApplication
                .getInstance(), "notes_alarm_id", requestId);
        PendingIntent sender = PendingIntent.getBroadcast(
                NotesApplication.getInstance(), requestId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        m.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, sender);
        return;
    }

    /**
     * Returns false unconditionally.
     */
    public static boolean isAlarmSupported() {
        return false;
    }

    private static final String SPECIAL_APP = "com.android.notes";

    /**
     * 是否在系统闹钟的白名单内
     * @return true：在系统闹钟的白名单内
     */
    public static boolean isInAlarmWhiteList() {
        AlarmManager alarmManager = (AlarmManager) NotesApplication.getInstance().
                getSystemService(Context.ALARM_SERVICE);
        boolean isInWhiteList = false;
        try {
            Class clazz = AlarmManager.class;
            // Invokes AlarmManager's non-public isSpecialApp(Intent, String) with an empty Intent
            // and this package name. If the method is missing, blocked or throws, the failure is
            // logged and false is returned.
            Method method = clazz.getDeclaredMethod("isSpecialApp",
                        Intent.class, String.class);
            method.setAccessible(true);
            isInWhiteList = (boolean) method.invoke(alarmManager, new Intent(), SPECIAL_APP);
            Logger.d(TAG, "<isInAlarmWhiteList> isInWhiteList=" + isInWhiteList);
        } catch (Exception e) {
            Logger.e(TAG, "<isInAlarmWhiteList> FAILED!!!" + e);
        }

        return isInWhiteList;
    }
}

package com.android.notes.data;

import android.content.Context;

/**
 * One note row as the reminder screens read it (columns of notestable: _id, date, new_content,
 * curtimemillis, alarmtime, alarm_old_time, state, has_alarm, has_contact, has_passwd, has_photo,
 * color, isEncrypted).
 */
public class NoteData {

    private final Context context;
    private long id;
    private String date;
    private String content;
    private long curTimeMillis;
    private long alarmTime;
    private long alarmOldTime;
    private int state;
    private int hasAlarm;
    private int hasContact;
    private int hasPasswd;
    private int hasPhoto;
    private int color;
    private int encrypted;

    public NoteData(Context context) {
        this.context = context;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** curtimemillis: the time of the last change. */
    public void setCurTimeMillis(long curTimeMillis) {
        this.curTimeMillis = curTimeMillis;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    /** alarm_old_time: the reminder time before the first snooze, 0 when never snoozed. */
    public long getAlarmOldTime() {
        return alarmOldTime;
    }

    public void setAlarmOldTime(long alarmOldTime) {
        this.alarmOldTime = alarmOldTime;
    }

    /** state: 1 while the reminder is pending. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public void setHasContact(int hasContact) {
        this.hasContact = hasContact;
    }

    public int getHasPasswd() {
        return hasPasswd;
    }

    public void setHasPasswd(int hasPasswd) {
        this.hasPasswd = hasPasswd;
    }

    public void setHasPhoto(int hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** isEncrypted: non-zero for an encrypted note. */
    public void setEncrypted(int encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isEncrypted() {
        return encrypted != 0;
    }
}

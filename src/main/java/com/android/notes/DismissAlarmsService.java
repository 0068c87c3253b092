/*
 * Snoozes or closes note reminders in an IntentService, which handles one intent at a time on its
 * worker thread. The static helpers place the caller's list in a shared map under a new batch id
 * and start the service with only that id. onHandleIntent takes the batch out, or builds a
 * one-alarm batch from the intent extras, and keeps it in pendingAlarms. handleAlarmAction then
 * updates each note through the content provider, cancels its notification and recomputes the
 * latest alarm. DELAY moves the alarm five minutes ahead and schedules a wake-up broadcast, while
 * CLOSE sets state to 0.
 */
package com.android.notes;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.notes.alarm.AlarmInfo;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class DismissAlarmsService extends IntentService {
    // 5 min
    private static final long MILLS_OF_5_MINUTES = 300000L;
    /**
     * Set on the worker thread from the batch stored for the intent and cleared after every intent.
     */
    private static volatile List<AlarmInfo> pendingAlarms;
    /**
     * Batch ids map to their alarm lists; each batch is removed when it is consumed or when the
     * service fails to start.
     */
    private static final Map<Long, List<AlarmInfo>> BATCHES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_BATCH_ID = new AtomicLong();

    public DismissAlarmsService() {
        super("DismissAlarmsService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        NoteLog.debug("DismissAlarmsService", "<onBind>");
        return null;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        NoteLog.debug("DismissAlarmsService", "<onHandleIntent>");
        String action = intent.getAction();
        // remove makes each batch single-use. Ids start at 1, so the -1 default never matches a
        // batch.
        pendingAlarms = BATCHES.remove(intent.getLongExtra("alarm_batch_id", -1L));
        if (!TextUtils.isEmpty(action)) {
            // With no batch, the single alarm comes from the extras; an intent without extras does
            // nothing.
            if ((pendingAlarms == null || pendingAlarms.size() == 0)) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                long id = extras.getLong("alarm_note_id", -1L);
                long time = extras.getLong("alarm_time", -1L);
                long oldTime = extras.getLong("alarm_old_time", -1L);
                pendingAlarms = new LinkedList<>();
                pendingAlarms.add(new AlarmInfo(id, time, oldTime));
            }
            handleAlarmAction(action);
        }
        if (pendingAlarms != null) {
            // The list may be the caller's own list from closeAlarms or delayAlarms, so clearing
            // it also empties it for that caller.
            pendingAlarms.clear();
            pendingAlarms = null;
        }
        // IntentService stops the service after each intent, unless a later start is queued.
    }

    private void handleAlarmAction(String action) {
        for (AlarmInfo alarm : pendingAlarms) {
            long alarmTime = alarm.getAlarmTime();
            long createTime = alarm.getCreateTime();
            long id = alarm.getRemindTime();
            ContentValues contentValue = new ContentValues();
            // The value from getAlarmTime() is the URI's last path segment and also the
            // notification id below.
            Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + alarmTime);
            switch (action) {
                case "com.vivo.notes.DismissAlarmsService.DELAY":
                    // alarm_old_time is written only when the remind time is zero or negative.
                    if (id <= 0L) {
                        contentValue.put("alarm_old_time", createTime);
                    }
                    // For example, if the current time is 1,000,000 ms, the new alarm time is
                    // 1,300,000 ms.
                    contentValue.put("alarmtime", System.currentTimeMillis() + MILLS_OF_5_MINUTES);
                    int update = getContentResolver().update(noteUri, contentValue, null, null);
                    NoteLog.debug("DismissAlarmsService", "<updateNoteItemInfo> delay alarm num = " + update);
                    //设置5分钟之后再次提醒
                    scheduleDelayAlarm();
                    break;
                case "com.vivo.notes.DismissAlarmsService.CLOSE":
                    contentValue.put("state", 0);
                    update = getContentResolver().update(noteUri, contentValue, null, null);
                    NoteLog.debug("DismissAlarmsService", "<updateNoteItemInfo> close alarm num = " + update);
                    break;
                default:
                    break;
            }
            // This runs for every alarm in the batch, whatever the action, including unknown
            // actions.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The cast keeps only the low 32 bits of the long time.
            int alarmId = (int) alarmTime;
            notificationManager.cancel(alarmId);
            NotesUtils.updateLatestAlarm();
        }
    }

    /**
     * Called once per alarm in a DELAY batch, so three alarms schedule three broadcasts. The
     * current time is read separately for the extra and for the trigger time.
     */
    private void scheduleDelayAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.android.notes.ALARM_NOTE");
        intent.setPackage("com.android.notes");
        intent.putExtra("alarmTime", System.currentTimeMillis() + MILLS_OF_5_MINUTES);
        // The stored counter is bumped on each call so every PendingIntent gets its own request
        // code and does not replace an earlier one.
        int alarmId = NotesUtils.getIntPref(this, "notes_alarm_id") + 1;
        NotesUtils.saveInt(this, "notes_alarm_id", alarmId);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), alarmId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires at an exact wall-clock time and wakes the device, even in idle mode.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MILLS_OF_5_MINUTES, alarmIntent);
    }

    /** Closes reminders given as the reminder's own alarm (note id, alarm time, old time). */
    public static void dismissAlarms(Context context, ArrayList<com.android.notes.appwidgets.alarm.AlarmInfo> alarms) {
        closeAlarms(context, toNoteAlarms(alarms));
    }

    /** Snoozes reminders given as the reminder's own alarm (note id, alarm time, old time). */
    public static void snoozeAlarms(Context context, ArrayList<com.android.notes.appwidgets.alarm.AlarmInfo> alarms) {
        delayAlarms(context, toNoteAlarms(alarms));
    }

    /** The batch as this service reads it, as built from the single-alarm extras. */
    private static ArrayList<AlarmInfo> toNoteAlarms(ArrayList<com.android.notes.appwidgets.alarm.AlarmInfo> alarms) {
        // Null entries are skipped, and a null input gives an empty list, which closeAlarms and
        // delayAlarms then ignore.
        ArrayList<AlarmInfo> noteAlarms = new ArrayList<>();
        if (alarms != null) {
            for (com.android.notes.appwidgets.alarm.AlarmInfo alarm : alarms) {
                if (alarm != null) {
                    noteAlarms.add(new AlarmInfo(alarm.getNoteId(), alarm.getAlarmTime(), alarm.getOldAlarmTime()));
                }
            }
        }
        return noteAlarms;
    }

    public static void closeAlarms(Context context, ArrayList<AlarmInfo> alarms) {
        if (alarms == null || alarms.size() == 0) {
            return;
        }
        // incrementAndGet on a counter starting at 0 hands out ids 1, 2, 3 and so on, unique
        // within the process.
        long batchId = NEXT_BATCH_ID.incrementAndGet();
        BATCHES.put(batchId, alarms);
        Intent serviceIntent = new Intent("com.vivo.notes.DismissAlarmsService.CLOSE");
        serviceIntent.setClass(context, DismissAlarmsService.class);
        serviceIntent.putExtra("alarm_batch_id", batchId);
        try {
            // A failed start is only logged and this batch is dropped.
            context.startService(serviceIntent);
        } catch (Exception e) {
            // Removing the batch keeps the map from holding a list that no intent will claim.
            BATCHES.remove(batchId);
            NoteLog.errorWithTrace("DismissAlarmsService", "fail to dismiss all, exception is ", e);
        }
    }

    /**
     * Works like closeAlarms but sends the DELAY action.
     */
    public static void delayAlarms(Context context, ArrayList<AlarmInfo> alarms) {
        if (alarms == null || alarms.size() == 0) {
            return;
        }
        long batchId = NEXT_BATCH_ID.incrementAndGet();
        BATCHES.put(batchId, alarms);
        Intent serviceIntent = new Intent("com.vivo.notes.DismissAlarmsService.DELAY");
        serviceIntent.setClass(context, DismissAlarmsService.class);
        serviceIntent.putExtra("alarm_batch_id", batchId);
        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
            BATCHES.remove(batchId);
            NoteLog.errorWithTrace("DismissAlarmsService", "fail to dismiss all, exception is ", e);
        }
    }
}

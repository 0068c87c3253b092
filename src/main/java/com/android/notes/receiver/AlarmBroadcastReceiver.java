/*
 * Routes the app's system and internal broadcasts by action string. Light cases are handled
 * inline. Boot, decrypt and note-alarm handling call goAsync and release the result through
 * finishAsyncResult in a finally block. Any action with no branch is queued to
 * BroadcastHandlerService as background work. Alarms are delivered in two stages: before the user
 * unlocks, setAlarmForFbe arms an explicit ALARM_NOTE broadcast, and handleAlarmNote later splits
 * due alarms into notification and ringing lists. appContext is refreshed on each onReceive and
 * read by setAlarmForFbe, so that method relies on being reached through onReceive.
 */
package com.android.notes.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.EditWidget;
import com.android.notes.NotesApplication;
import com.android.notes.alarm.AlarmInfo;
import com.android.notes.bill.NotesBillTipsActivity;
import com.android.notes.broadcast.NotesBroadcaster;
import com.android.notes.db.BillDbHelper;
import com.android.notes.newfunction.autobill.AutoBillUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.recorder.AudioRecorder2;
import com.android.notes.utils.AlarmUtils;
import com.android.notes.utils.BillThemeUtils;
import com.android.notes.utils.DatabaseKeyUtils;
import com.android.notes.utils.LaunchFromUtils;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PropertyUtils;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmBroadcastReceiver";
    Ringtone ringtone;
    private Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    private MediaPlayer mediaPlayer = null;
    private AudioManager audioManager;
    private Vibrator vibrator = null;
    private static NotificationManager notificationManager = null;
    private boolean isAlarmRinging = false;
    private Context appContext;
    /**
     * Stream used for alarm playback, chosen once when the class loads: the ring stream on
     * overseas ROMs, the music stream otherwise.
     */
    private static final int ringStreamType = StaticUtils.isOverseasRom() ? AudioManager.STREAM_RING : AudioManager.STREAM_MUSIC;
    /**
     * Vibrator pattern of alternating off and on times in milliseconds: start at once, buzz 250,
     * pause 250, buzz 250.
     */
    private static final long[] vibratePattern = { 0, 250, 250, 250 };
    private static final String[] queryArgs = new String[] { Integer.toString(1) };

    private List<Map<String, String>> alarmMaps = new ArrayList<Map<String, String>>();
    private NoteInfo noteInfo = null;
    /**
     * Holds the goAsync result for whichever async handler is running; finishAsyncResult finishes
     * it and clears it.
     */
    private PendingResult pendingResult = null;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // This must be set before any branch runs, because setAlarmForFbe reads appContext rather
        // than its context argument.
        appContext = context.getApplicationContext();
        String action = intent.getAction();
        NoteLog.debug(TAG, "action = " + action);
        if ("com.evmerel.account.action.ACCOUNT_REMOVED".equals(action)) {
            Intent billIntent = new Intent();
            billIntent.setClass(context, NotesBillTipsActivity.class);
            // NEW_TASK is required when starting from a receiver context, and CLEAR_TASK replaces
            // any existing task of the activity with a fresh one.
            billIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(billIntent);
        } else if (Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            // Locked boot is delivered before the user unlocks, so only the next alarm is armed
            // here; the normal boot broadcast later runs cancelFbeNotification.
            setAlarmForFbe(context);
        } else if ("com.android.notes.BILL_DAILY_ALARM_CANCEL".equals(action)) {
            VcdAssistantUtils.reportEvent029048();
        } else if ("com.android.notes.UPDATE_APPLICATION_CANCEL".equals(action)) {
            VcdAssistantUtils.reportEvent028048();
        } else if ("com.vivo.notes.action.RECEIVE_ALARM".equals(action)) {
            NotesBroadcaster broadcaster = new NotesBroadcaster();
            // The extras are loaded into a NotesBroadcaster; ids 1000 and 1001 pass with no
            // action, and any other id is only logged.
            broadcaster.loadFromBundle(intent.getExtras());
            NoteLog.debug(TAG, broadcaster.toString());
            switch (broadcaster.getAlarmId()) {
                case 1000:
                case 1001:
                    break;

                default:
                    NoteLog.debug(TAG, "unknown ID = " + broadcaster.getAlarmId());
                    break;
            }
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            NoteLog.debug(TAG, "get ACTION_MY_PACKAGE_REPLACED");
            String yesterdayDate = NotesUtils.getCurrentDate();
            // After an app update the bill internet permission is reset to 0. A yesterday date is
            // saved only when getCurrentDate returned an empty string.
            BillThemeUtils.setInternetPermission(appContext, 0);
            if ("".equals(yesterdayDate)) {
                NotesUtils.saveYesterdayDate();
            }

            Date ymd = StaticUtils.parseYmdDate(StaticUtils.formatDateYmd(System.currentTimeMillis()));
            if (ymd == null) {
                ymd = new Date();
            }
        } else if ("com.vivo.notes.action.CONTROL_CENTER".equals(action)) {
            String comeFrom = intent.getStringExtra("come_from");
            String mode = intent.getStringExtra("mode");
            LaunchFromUtils.reportLaunchFrom(NotesApplication.getInstance(), intent, null);
            // Recording starts only for this exact source and mode, when the recorder state is not
            // 1 and the app is not in floating mode.
            if ("com.vivo.upslide".equals(comeFrom) && "record".equals(mode) && AudioRecorder2.getRecordState() != 1 && !NotesApplication.isFloatingFlag()) {
                Intent recordIntent;
                // Asks in-process screens that listen on the local broadcast to finish before the
                // recorder screen opens on a cleared task.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.android.notes.inner.finish"));
                recordIntent = new Intent(context, EditWidget.class);
                recordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                recordIntent.putExtra("operation", 4);
                recordIntent.putExtra("come_from", "com.vivo.upslide");
                NotesApplication.getInstance().startActivity(recordIntent);
            }
        } else if ("com.android.notes.ALARM_JOVI_FAVORITE".equals(action)) {
            // 该广播不做处理
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            cancelFbeNotification(context);
        } else if ("com.android.settings.privacy.decrypt".equals(action)) {
            handleDecrypt(context);
        } else if ("com.android.notes.ALARM_NOTE".equals(action) || "intent.action.super_power_save_send".equals(action)) {
            handleAlarmNote(intent, context);
        } else {
            // Actions with no branch above, such as locale or time changes, are queued to the job
            // service so they are handled off the receiver thread.
            BroadcastHandlerService.enqueueIntent(context, intent);
        }

    }

    /**
     * Runs after full boot under goAsync. It reports the current state of auto-bill source 1 and
     * removes notification 1000001. Only when AlarmUtils reports the white list does it reschedule
     * missed alarms and end the app's own process, and the process is ended only if none of the
     * three listed activities is on top.
     */
    private void cancelFbeNotification(Context context) {
        NoteLog.debug(TAG, "cancel FBE notification");
        try {
            pendingResult = goAsync();
            AutoBillUtils.notifyAieAutobillChange(
                    1, AutoBillUtils.isSourceOn(context.getApplicationContext(), 1));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1000001);
            if (AlarmUtils.isInAlarmWhiteList()) {
                NoteLog.debug(TAG, "cancel FBE notification isInAlarmWhiteList");
                ContentResolver contentResolver = context.getContentResolver();
                // Alarms whose time passed while the device was locked are re-armed through
                // AlarmManager before the process can be ended below.
                BroadcastUtils.rescheduleMissedAlarms(contentResolver, context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                // 笔记界面不在前台时结束自身进程
                boolean isCreated = Boolean.valueOf(StaticUtils.isActivityTop(NotesApplication.getInstance(),
                        new String[] { "Notes", "EditNote", "EditWidget" }));
                NoteLog.debug(TAG, "<killSelf> isActivityTop = " + isCreated);
                // This is skipped while a notes screen is in front, so the visible UI is not torn
                // down.
                if (!isCreated) {
                    int pid = android.os.Process.myPid();
                    NoteLog.debug(TAG, "kill self after BOOT_COMPLETED, pid=" + pid);
                    android.os.Process.killProcess(pid);
                }
            }
        } finally {
            finishAsyncResult();
        }

    }

    /**
     * Runs when privacy decryption is signalled, under goAsync. On non-overseas ROMs it first
     * writes is_encrypt=false into the bill database opened with the key. It then broadcasts to
     * close open editors and only afterwards decrypts the stored notes.
     */
    private void handleDecrypt(Context context) {
        try {
            pendingResult = goAsync();
            if (!StaticUtils.isOverseasRom()) {
                PropertyUtils.setProperty(BillDbHelper.getInstance(context).getReadableDatabase(DatabaseKeyUtils.getDatabaseKey()), "is_encrypt", "false");
            }
            StaticUtils.sendCloseEditBroadcast(context);
            BroadcastUtils.decryptEncryptedNotes(context);
        } finally {
            finishAsyncResult();
        }

    }

    /**
     * Handles a note alarm or the power-save broadcast. The do-not-disturb mode is read using
     * field names found through reflection, defaults to off, and is only logged. The method
     * returns at once while the super power save property is true, and the finally block still
     * finishes the async result on that early return.
     */
    private void handleAlarmNote(Intent intent, Context context) {
        try {
            pendingResult = goAsync();
            int interruptionsMode = Settings.Global.getInt(context.getContentResolver(),
                    (String) ReflectUtils.on(Settings.Global.class).field("ZEN_MODE").get(),
                    ((Integer) ReflectUtils.on(Settings.Global.class).field("ZEN_MODE_OFF").get()).intValue());
            boolean fTrue = SystemProperties.getBoolean("sys.super_power_save", false);
            NoteLog.debug(TAG, "===interruptionsMode=ZEN_MODE==" + interruptionsMode + ",sys.super_power_save:" + fTrue);
            if (fTrue) {
                return;
            }
            boolean isUserUnlocked = StaticUtils.isUserUnlocked(context);
            long alarmTime = intent.getLongExtra("alarmTime", -1);
            NoteLog.debug(TAG, "is User Unlocked = " + isUserUnlocked + ", alarmTime=" + alarmTime);
            // getAlarmInfos returns two lists: index 0 holds alarms shown as notifications and
            // index 1 holds alarms that ring. Either list may be null or empty and is then
            // skipped.
            ArrayList<ArrayList<AlarmInfo>> arrayLists = BroadcastUtils.getAlarmInfos(context);
            ArrayList<AlarmInfo> notificationList = arrayLists.get(0);
            ArrayList<AlarmInfo> ringAlarm = arrayLists.get(1);
            if (notificationList != null && notificationList.size() > 0) {
                // 在用户解锁前显示静态通知
                if (!isUserUnlocked) {
                    BroadcastUtils.showAlarmNotificationForFbe(context);
                } else {
                    // 显示闹钟提醒通知
                    BroadcastUtils.showAlarmNotifications(notificationList);
                    // 标记笔记中已弹出的闹钟，防止重复触发
                    NotesUtils.saveSuccessfulAlarms(context, notificationList);
                }
            }

            // 铃声闹钟处理
            if (ringAlarm != null && ringAlarm.size() > 0) {
                // The ring path is given the unlock state itself, and its alarms are marked as
                // fired whether or not the user has unlocked.
                BroadcastUtils.generateRingAlarm(context, isUserUnlocked, ringAlarm);

                NotesUtils.saveSuccessfulAlarms(context, ringAlarm);
            }

            // Runs on every path that passes the power-save check, even when both lists are empty.
            BroadcastUtils.checkDailyAlarm();
        } finally {
            finishAsyncResult();
        }

    }

    /**
     * Finishes the goAsync result at most once and nulls it, so a second call does nothing. A
     * failure from finish is logged instead of escaping the finally blocks that call this method.
     */
    private void finishAsyncResult() {
        try {
            if (pendingResult != null) {
                pendingResult.finish();
                pendingResult = null;
            }
        } catch (Exception e) {
            NoteLog.debug(TAG, "---finishAsyncResult FAILED!!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * When a message arrives, audio focus is given up and the ringtone stopped only if both the
     * audio manager and the ringtone exist. The ringing flag is cleared in every case.
     */
    private Handler stopAlarmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NoteLog.debug(TAG, "handleMessage");
            if (audioManager != null && ringtone != null) {
                audioManager.abandonAudioFocus(null);
                NoteLog.debug(TAG, "set abandonAudioFocus null");
                ringtone.stop();
            }
            isAlarmRinging = false;
        }
    };

    /**
     * 在FBE状态下设置下一个闹钟
     */
    private void setAlarmForFbe(Context context) {
        // A latest alarm time of zero or less means nothing is scheduled, so no alarm is armed.
        long alarmTime = NotesUtils.getLatestAlarm();
        NoteLog.debug(TAG, "setAlarmForFBE alarmTime = " + alarmTime);
        if (alarmTime <= 0) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("com.android.notes.ALARM_NOTE");
        alarmIntent.putExtra("alarmTime", NotesUtils.getLatestAlarm());
        alarmIntent.setPackage("com.android.notes");
        // The stored id is bumped and used as the request code, so each call yields a distinct
        // PendingIntent instead of overwriting the last one under FLAG_UPDATE_CURRENT. For
        // example, a stored 5 is saved as 6, and 6 becomes the request code.
        int lastAlarmId = NotesUtils.getIntPref(appContext, "notes_alarm_id");
        NotesUtils.saveInt(context, "notes_alarm_id", lastAlarmId + 1);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, lastAlarmId + 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP with the exact, idle-allowed call fires at the wall-clock time even in Doze.
        // The explicit package sends the ALARM_NOTE broadcast back to this app, where onReceive
        // hands it to handleAlarmNote.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }
}

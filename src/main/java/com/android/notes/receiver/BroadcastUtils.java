/*
 * Static helpers called from the app's broadcast handling that read and write notes through the
 * notes content provider and react with notifications, alarms and new notes. Due reminders flow
 * from getAlarmInfos, which splits due notes into a normal list and an alternate-mode list, to
 * showAlarmNotifications or generateRingAlarm. Future reminders go to rescheduleMissedAlarms,
 * which hands each distinct time to scheduleAlarm. The alarm notification path depends on
 * createAlarmChannel and createNotificationBuilder sharing the channel id
 * "com.android.notes.alarm", and on applyVibrateAndSound adjusting the built notification before
 * it is posted. Other entry points decrypt encrypted notes, insert or create notes from incoming
 * intents, keep a daily reminder rolling forward, rename existing channels, and repair picture
 * rows in the database.
 */
package com.android.notes.receiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.notes.DismissAlarmsService;
import com.android.notes.EditWidget;
import com.android.notes.Notes;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.alarm.AlarmAlertHelper;
import com.android.notes.alarm.AlarmInfo;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.javabean.NoteRef;
import com.android.notes.noteseditor.EditorActions;
import com.android.notes.noteseditor.EditorUtils;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.utils.AlarmUtils;
import com.android.notes.utils.DailyAlarmUtils;
import com.android.notes.utils.LaunchFromUtils;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NoteRefManager;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.NotificationHelper;
import com.android.notes.utils.ReflectUtils;
import com.android.notes.utils.ReportHelper;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.VcdAssistantUtils;
import com.android.notes.utils.VoiceUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method is static, and most are package-private, so callers in the same package use them
 * without creating an instance; no fields hold state between calls.
 */
public class BroadcastUtils {

    /**
     * Clears the encrypted flag on every encrypted note that is not deleted (dirty below 2) and
     * marks those rows dirty so they sync again. Notes that have an alarm are also collected as
     * NoteRef entries. The finally block hands those entries to NoteRefManager and sets
     * StaticUtils.decryptFinished even when the query or update throws, so waiting code is never
     * left blocked.
     */
    static void decryptEncryptedNotes(Context context) {
        Cursor cursor = null;
        ArrayList<NoteRef> noteRefs = new ArrayList<>();
        ArrayList<Long> noteIds = new ArrayList<>();
        String notesIds = null;
        try {
            cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    new String[] {
                        "_id", "alarmtime",
                        "new_content"
                    }, "dirty<? AND isEncrypted =?", new String[] {
                        String.valueOf(2),
                        String.valueOf(1)
                    }, NotesUtils.getSortOrderClause());
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    long alarmTime = cursor
                            .getLong(cursor.getColumnIndex("alarmtime"));
                    // Only notes with a positive alarm time become NoteRef entries, because the
                    // reference manager needs the alarm time for each one.
                    if (alarmTime > 0) {
                        String content = cursor.getString(cursor
                                .getColumnIndex("new_content"));
                        NoteRef ref = new NoteRef(1, id, content,
                                alarmTime);
                        noteRefs.add(ref);
                    }
                    // Each id is collected whether or not the note has an alarm; the collected ids
                    // then drive a single IN(...) update.
                    if (id > 0) {
                        noteIds.add(id);
                    }
                }
                // Joining happens only when the cursor had rows, so notesIds is never null at this
                // point.
                notesIds = StaticUtils.joinListIds(noteIds);
                Logger.d("BroadcastUtils", "<updateEncryptedNoteItem> notesIds=" + notesIds);
                ContentValues values = new ContentValues();
                values.put("isEncrypted", 0);
                values.put("dirty", 1);
                context.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values,
                        "_id" + " IN(" + notesIds + ")", null);
            }
            // The settings provider is told the decryption finished with operation 1 even when no
            // rows matched. An exception thrown earlier skips this step.
            notifySettingsDecrypt(context, 1);
        } catch (Exception e) {
            Logger.d("PrivacyEncryption", "Exception=" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            NoteRefManager.getInstance(context).updateNoteRefs(noteRefs);
            StaticUtils.decryptFinished = true;
        }
    }

    /**
     * Reports a privacy-decryption result to the settings content provider by inserting this
     * package's name together with the operation code passed in as "position".
     */
    static void notifySettingsDecrypt(Context context, int operation) {
        ContentValues values = new ContentValues();
        values.put("packageName", context.getPackageName());
        values.put("position", operation);
        Uri uri = Uri.parse("content://com.android.settings.privacy.decrypt");
        context.getContentResolver().insert(uri, values);
        Logger.d("PrivacyEncryption", "tellSettings insert:");
    }

    /**
     * Returns exactly two lists: index 0 holds due reminders whose alarm_mode is 0, and index 1
     * holds reminders with any other mode. When the query returns no rows, both slots hold null,
     * not empty lists, so callers must null-check each slot.
     */
    static ArrayList<ArrayList<AlarmInfo>> getAlarmInfos(Context context) {
        ArrayList<ArrayList<AlarmInfo>> alarmInfosGroup = new ArrayList<>();
        ArrayList<AlarmInfo> backUpFirstInfos = null;
        ArrayList<AlarmInfo> alarmInfos = null;
        Cursor cursor = null;
        try {
            String[] projection = {
                    "_id", "note_title",
                    "new_content", "isEncrypted",
                    "date", "curtimemillis",
                    "alarmtime", "alarm_old_time",
                    "back_up_first"
            };
            // Selects reminders whose time has arrived, that are enabled (state 1), not deleted
            // (dirty below 2) and without a password (has_passwd below 2).
            String selection = "alarmtime"
                    + "<=? AND state=1 AND dirty<2 AND has_passwd<2";
            String[] selectionArgs = {
                    String.valueOf(System.currentTimeMillis())
            };

            cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI,
                    projection, selection, selectionArgs, NotesUtils.getSortOrderClause());
            if (cursor != null && cursor.getCount() > 0) {
                alarmInfos = new ArrayList<>();
                backUpFirstInfos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    AlarmInfo alarmInfo = new AlarmInfo();
                    String newContent = cursor.getString(cursor
                            .getColumnIndex("new_content"));
                    boolean isEncrypt = false;
                    if (cursor.getInt(cursor.getColumnIndex("isEncrypted")) != 0) {
                        isEncrypt = true;
                    }
                    alarmInfo.setTitle(cursor.getString(cursor
                            .getColumnIndex("note_title")));
                    alarmInfo.setContent(newContent);
                    // The enabled flag of AlarmInfo carries the note's encrypted state here;
                    // createEditIntent later reads it back to open the note in encrypted mode.
                    alarmInfo.setEnabled(isEncrypt);
                    // AlarmInfo fields are filled crosswise: alarmTime receives the row _id,
                    // createTime receives alarmtime and remindTime receives alarm_old_time. Every
                    // later consumer in this class reads them with that mapping.
                    alarmInfo.setAlarmTime(cursor.getLong(cursor
                            .getColumnIndex("_id")));
                    alarmInfo.setCreateTime(cursor.getLong(cursor
                            .getColumnIndex("alarmtime")));
                    alarmInfo.setRemindTime(cursor.getLong(cursor
                            .getColumnIndex("alarm_old_time")));

                    String backupFirst = cursor.getString(cursor
                            .getColumnIndex("back_up_first"));
                    // An untitled note falls back to its content, so the summary below is built
                    // from the body text.
                    if (TextUtils.isEmpty(alarmInfo.getTitle())) {
                        alarmInfo.setTitle(alarmInfo.getContent());
                    }
                    String titleText = StaticUtils
                            .buildNoteSummary(context, alarmInfo.getTitle(), true)
                            .toString();
                    // Encrypted notes show at most six characters of their summary, except
                    // record-only notes. For example, the 13-character summary "Meeting notes"
                    // becomes "Meetin...", while an unencrypted note keeps its full summary.
                    if (titleText.length() > 6) {
                        if (isEncrypt) {
                            if (!StaticUtils.isRecordOnlyNote(context, newContent)) {
                                titleText = titleText.substring(0, 6)
                                        + "...";
                            }
                        }
                    }
                    alarmInfo.setTitle(titleText);
                    // The remark combines the note's formatted date and its formatted time,
                    // separated by one space, and appears as the secondary line of the
                    // notification.
                    alarmInfo.setRemark(StaticUtils.formatNoteDate(context, cursor.getString(cursor
                            .getColumnIndex("date")))
                            + " " + StaticUtils.formatTimeFromString(context, cursor.getString(cursor
                            .getColumnIndex("curtimemillis"))));
                    int alarmMode = 0;
                    // The alarm mode is read from the back_up_first JSON only on platform-signed
                    // builds; otherwise it stays 0 and every reminder goes to the first list. A
                    // JSON error is logged and also leaves the mode at 0.
                    if (StaticUtils.isPlatformSignature() && !TextUtils.isEmpty(backupFirst)) {
                        try {
                            JSONObject json = new JSONObject(backupFirst);
                            alarmMode = Integer.parseInt(json.getString("alarm_mode"));
                        } catch (JSONException e) {
                            Logger.e("BroadcastUtils", "getAlarmInfo", e);
                        }
                    }
                    if (alarmMode == 0) {
                        alarmInfos.add(alarmInfo);
                    } else {
                        backUpFirstInfos.add(alarmInfo);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The order of the two add calls defines the index contract described above.
        alarmInfosGroup.add(alarmInfos);
        alarmInfosGroup.add(backUpFirstInfos);
        return alarmInfosGroup;
    }

    /**
     * Posts a generic reminder notification with the fixed id 1000001. Its text comes from
     * fbe_notification_content rather than from note data, so it can be shown without reading any
     * note. The channel is created before the builder because the builder is bound to that
     * channel's id.
     */
    static void showAlarmNotificationForFbe(Context context) {
        Logger.d("BroadcastUtils", "showAlarmNotificationForFBE");
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        createAlarmChannel(nm);
        Notification.Builder builder = createNotificationBuilder();
        if (builder != null) {
            Bundle bundle = new Bundle();
            // Passes a summary icon resource through the notification extras under a
            // platform-specific key, in addition to the small icon set below.
            bundle.putInt("vivo.summaryIconRes",
                    R.drawable.stat_notify_notes_record_icon);
            builder.setAutoCancel(true)
                    .setContentTitle(NotesApplication.getInstance().
                            getString(R.string.app_name))
                    .setExtras(bundle).
                    setContentText(NotesApplication.getInstance().
                            getString(R.string.fbe_notification_content));
            if (StaticUtils.isOreoOrLater()) {
                builder.setSmallIcon(R.drawable.stat_notify_notes_record_svg);
            } else {
                builder.setSmallIcon(R.drawable.stat_notify_notes_record);
            }
            postNotification(context, nm, builder, 1000001);
        }
    }

    /**
     * On Oreo and later, builds through the reflected (Context, String) constructor so the
     * notification is bound to the "com.android.notes.alarm" channel. If reflection fails, it
     * falls back to the channel-less constructor and logs the error, so the caller always gets a
     * non-null builder.
     */
    private static Notification.Builder createNotificationBuilder() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Constructor constructor = Class.forName("android.app.Notification$Builder")
                        .getConstructor(new Class[] {
                                Context.class, String.class
                        });
                return (Notification.Builder) constructor
                        .newInstance(NotesApplication.getInstance()
                                , "com.android.notes.alarm");
            } catch (Exception e) {
                builder = new Notification.Builder(NotesApplication.getInstance());
                Logger.i("BroadcastUtils", "getBuilder,exception:" + e);
            }
        } else {
            builder = new Notification.Builder(NotesApplication.getInstance());
        }
        return builder;
    }

    /**
     * Creates, through reflection, the high-importance alarm channel with lights in red and
     * vibration enabled. The importance value is read from NotificationManager.IMPORTANCE_HIGH at
     * runtime. Any reflection failure is logged and leaves the channel uncreated; the method never
     * throws.
     */
    private static void createAlarmChannel(NotificationManager nm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            Class<?> cls = Class.forName("android.app.NotificationManager");
            Field field = cls.getDeclaredField("IMPORTANCE_HIGH");
            field.setAccessible(true);
            int importance = field.getInt(cls);
            Class<?> channel = Class.forName("android.app.NotificationChannel");
            Constructor constructor = channel.getConstructor(
                    new Class[] {
                            String.class, CharSequence.class, int.class
                    });
            Object notificationChannel = constructor.newInstance(
                            "com.android.notes.alarm",
                            NotesApplication.getInstance().getString(R.string.alarm_remind),
                            importance);

            Method setDescription = channel.getDeclaredMethod("setDescription", new Class[] {
                String.class
            });
            setDescription.setAccessible(true);
            setDescription.invoke(notificationChannel, "Notes-Notification");

            Method enableLights = channel.getDeclaredMethod("enableLights", new Class[] {
                boolean.class
            });
            enableLights.setAccessible(true);
            enableLights.invoke(notificationChannel, true);

            Method setLightColor = channel.getDeclaredMethod("setLightColor", new Class[] {
                int.class
            });
            setLightColor.setAccessible(true);
            setLightColor.invoke(notificationChannel, Color.RED);

            Method enableVibration = channel.getDeclaredMethod("enableVibration", new Class[] {
                boolean.class
            });
            enableVibration.setAccessible(true);
            enableVibration.invoke(notificationChannel, true);

            Method setVibrationPattern = channel.getDeclaredMethod("setVibrationPattern",
                    new Class[] {
                        long[].class
                    });
            setVibrationPattern.setAccessible(true);
            Method createNotificationChannel = cls.getDeclaredMethod("createNotificationChannel",
                    new Class[] {
                            channel
                    });
            createNotificationChannel.setAccessible(true);
            // Registering a channel id that already exists does not create a second channel, so
            // calling this before every post is harmless.
            createNotificationChannel.invoke(nm, notificationChannel);

        } catch (Exception e) {
            Logger.i("BroadcastUtils", "creatChannels,exception:" + e);
        }

    }

    /**
     * The notification id doubles as the PendingIntent request code, so each id gets its own
     * content intent. Tapping the notification opens the Notes list in a fresh task. Exceptions
     * are printed and swallowed.
     */
    private static void postNotification(Context context, NotificationManager nm,
                                         Notification.Builder builder, int id) {
        try {
            Intent notesIntent = new Intent(context, Notes.class);
            notesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (builder != null) {
                builder.setContentIntent(PendingIntent.getActivity(context, id, notesIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
                if (nm != null) {
                    // Sound and vibration are applied to the built Notification object, not the
                    // builder, right before it is posted.
                    nm.notify(id, applyVibrateAndSound(context, builder.build()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds vibration and sound only when Do Not Disturb is off. The zen setting key and its
     * constants are read through reflection from Settings.Global, and a missing setting counts as
     * off. Either no-interruptions or priority-only mode leaves the notification untouched.
     */
    private static Notification applyVibrateAndSound(Context context, Notification noti) {
        if (noti != null) {
            int zenMode = Settings.Global.getInt(context.getContentResolver(),
                    (String) ReflectUtils.on(Settings.Global.class).field("ZEN_MODE").get(),
                    (Integer) ReflectUtils.on(Settings.Global.class).field("ZEN_MODE_OFF").get());
            int noInterruptionsMode = (Integer) ReflectUtils.on(Settings.Global.class)
                    .field("ZEN_MODE_NO_INTERRUPTIONS").get();
            boolean isQuiet = ((zenMode == noInterruptionsMode) || (zenMode == (Integer) ReflectUtils
                    .on(Settings.Global.class).field("ZEN_MODE_IMPORTANT_INTERRUPTIONS").get()));
            Logger.d("BroadcastUtils", "getAlarmNotification, isQuiet:" + isQuiet);
            if (!isQuiet) {
                AudioManager am = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
                TelephonyManager telMgr = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Vibration is added only when the ringer vibrate setting is on and the phone is
                // idle; during a ringing or active call it is not added.
                boolean vibrate = (am
                        .getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)
                        == AudioManager.VIBRATE_SETTING_ON);
                if (vibrate && telMgr != null && telMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    Logger.d("BroadcastUtils", "getAlarmNotification, set notification DEFAULT_VIBRATE");
                    noti.defaults |= Notification.DEFAULT_VIBRATE;
                } else {
                    Logger.d("BroadcastUtils", "getAlarmNotification, not set notification DEFAULT_VIBRATE");
                }
                // A ringing or active call silences the notification. Otherwise the sound comes
                // from the "calendar_sound" system setting, or from the default notification
                // ringtone when that setting is empty. A null TelephonyManager is treated as idle
                // for sound.
                if (telMgr != null && telMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    Logger.d("BroadcastUtils", "getAlarmNotification, not set notification sound");
                    noti.sound = null;
                } else {
                    Logger.d("BroadcastUtils", "getAlarmNotification, set notification sound");
                    String uriString = Settings.System.getString(context.getContentResolver(),
                            "calendar_sound");
                    noti.sound = TextUtils.isEmpty(uriString)
                            ? RingtoneManager.getActualDefaultRingtoneUri
                            (context, RingtoneManager.TYPE_NOTIFICATION) :
                            Uri.parse(uriString);

                }
            }
        }
        return noti;
    }

    /**
     * Posts one heads-up notification per reminder through NotificationHelper, with actions to
     * close, to delay and to open the note. A null or empty list posts nothing.
     */
    static void showAlarmNotifications(ArrayList<AlarmInfo> alrInfos) {
        Logger.d("BroadcastUtils", "showAlarmNotification");
        if (alrInfos != null && alrInfos.size() > 0) {
            for (AlarmInfo alarmInfo : alrInfos) {
                // The close and delay intents share a request code, the note id, but differ in
                // action, so the system keeps them as separate PendingIntents.
                PendingIntent okPending = createDismissIntent(alarmInfo.getAlarmTime(),
                        "com.vivo.notes.DismissAlarmsService.CLOSE",
                        alarmInfo.getCreateTime(), alarmInfo.getRemindTime());
                PendingIntent callLaterPending = createDismissIntent(alarmInfo.getAlarmTime(),
                        "com.vivo.notes.DismissAlarmsService.DELAY",
                        alarmInfo.getCreateTime(), alarmInfo.getRemindTime());
                PendingIntent okOpenPending = createEditIntent(alarmInfo.getAlarmTime(),
                        alarmInfo.isEnabled());
                // The notification id is the note id cast to int, so a second reminder for the
                // same note replaces the earlier notification.
                NotificationHelper.getInstance().showHeaderAlarm((int) alarmInfo.getAlarmTime(),
                        alarmInfo.getTitle(), alarmInfo.getRemark(), okOpenPending,
                        okPending, callLaterPending);
            }
        }

    }

    /**
     * The alarmTime parameter receives the note id (see getAlarmInfos) and is stored as
     * "alarm_note_id". The service also gets the note's alarm time and old alarm time under
     * "alarm_time" and "alarm_old_time". FLAG_UPDATE_CURRENT refreshes these extras on an existing
     * PendingIntent with the same id and action.
     */
    private static PendingIntent createDismissIntent(long alarmTime, String action,
                                             long createTime, long remindTime) {
        NotesApplication app = NotesApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(app, DismissAlarmsService.class);
        intent.setAction(action);
        Bundle bundle = new Bundle();
        bundle.putLong("alarm_note_id", alarmTime);
        bundle.putLong("alarm_time", createTime);
        bundle.putLong("alarm_old_time", remindTime);
        intent.putExtras(bundle);
        return PendingIntent.getService(app, (int) alarmTime, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the note whose id arrives in alarmTime in EditWidget, with the view action and
     * alarmNotification set to 1. Encrypted notes also carry operation -1 and isEncrypted true.
     * The activity starts in a new, cleared task.
     */
    private static PendingIntent createEditIntent(long alarmTime, boolean encrypt) {
        NotesApplication app = NotesApplication.getInstance();
        Intent intent = new Intent(app, EditWidget.class);
        intent.setAction(EditorActions.actionView);
        Bundle bundle = new Bundle();
        bundle.putLong("id", alarmTime);
        bundle.putInt("alarmNotification", 1);
        if (encrypt) {
            bundle.putInt("operation", -1);
            bundle.putBoolean("isEncrypted", true);
        }
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(app, (int) alarmTime, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns false without showing anything when the list is null or empty, and true once an
     * alert is shown.
     */
    static boolean generateRingAlarm(Context context, boolean isUserUnlocked, ArrayList<AlarmInfo> alarmInfoList) {
        Logger.d("BroadcastUtils", "generateRingAlarm isUserUnlocked" + isUserUnlocked);
        if (alarmInfoList == null
                || alarmInfoList.size() == 0) {
            return false;
        }
        KeyguardManager keyguardManager = (KeyguardManager)
                context.getSystemService(Context.KEYGUARD_SERVICE);
        // A full-screen alert is used when the keyguard restricts input or when the user's storage
        // is still locked (isUserUnlocked false). Otherwise a floating alert is shown over the
        // current screen.
        boolean mLocked = keyguardManager != null
                ? keyguardManager.inKeyguardRestrictedInputMode() : false;
        boolean mLockedFbe = !isUserUnlocked;
        boolean result = mLocked || mLockedFbe;
        AlarmAlertHelper helper = new AlarmAlertHelper();
        if (result) {
            helper.showFullScreenAlert(context, alarmInfoList);
        } else {
            helper.showFloatAlert(context, alarmInfoList);
        }
        return true;
    }

    /**
     * Keeps the daily reminder rolling forward. delay is how late the alarm arrived, and 600000 /
     * 2 is 300000 ms, or five minutes. For example, an alarm set for 08:00 that is received at
     * 08:02 gives a delay of 120000, so the notification is shown and the alarm moves to 08:00 the
     * next day. A delay of ten minutes moves it forward without showing anything. A negative
     * delay, meaning the alarm is still in the future, changes nothing.
     */
    static void checkDailyAlarm() {
        long alarmTime = DailyAlarmUtils.getAlarmTime();
        boolean isChecked = DailyAlarmUtils.isChecked();
        long currentTime = System.currentTimeMillis();
        long delay = currentTime - alarmTime;
        Logger.d("BroadcastUtils", "showDailyBillNotification isChecked=" + isChecked
                + ", alarmTime = " + alarmTime + ", currentTime=" + currentTime
                + ", currentTime-alarmTime=" + delay);
        // When the daily reminder is switched off, nothing is scheduled or shown.
        if (!isChecked) {
            return;
        }
        // On devices without alarm support, the reminder is switched off and its alarm is
        // cancelled, so this check stops firing.
        if (!AlarmUtils.isAlarmSupported()) {
            Logger.d("BroadcastUtils", "dailyAlarm is unsupported");
            DailyAlarmUtils.setChecked(false);
            AlarmUtils.updateDailyAlarm(false, alarmTime);
            return;
        }
        if (0 <= delay && delay < 600000 / 2) {
            Logger.d("BroadcastUtils", "receive alarm within 5 min, show notification");
            NotificationHelper.getInstance().showBillDailyAlarm();
            // Each path adds exactly one day (86400000 ms) and saves the new time before
            // rescheduling, so the stored time and the system alarm stay in step.
            alarmTime += 86400000L;
            DailyAlarmUtils.setAlarmTime(alarmTime);
            AlarmUtils.updateDailyAlarm(true, alarmTime);
        } else if (delay >= 600000 / 2) {
            alarmTime += 86400000L;
            DailyAlarmUtils.setAlarmTime(alarmTime);
            AlarmUtils.updateDailyAlarm(true, alarmTime);
        }
    }

    /**
     * Renames the existing record and alarm channels to their current localized strings by
     * fetching each channel, setting its name and submitting it again. A channel that was never
     * created comes back null and is skipped, so this never creates channels. Any reflection
     * failure is logged and ignored.
     */
    static void updateNotificationChannels(Context context) {
        if (StaticUtils.isOreoOrLater()) {
            try {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Class<?> notiManagerClass = Class.forName("android.app.NotificationManager");
                Class<?> notiChannelClass = Class.forName("android.app.NotificationChannel");
                Method getNotificationChannel = notiManagerClass.getDeclaredMethod("getNotificationChannel",
                        new Class[] {
                                String.class
                        });
                getNotificationChannel.setAccessible(true);
                Method setNChannelName = notiChannelClass.getDeclaredMethod("setName", new Class[] {
                    CharSequence.class
                });
                setNChannelName.setAccessible(true);
                Method createNotificationChannel = notiManagerClass.getDeclaredMethod("createNotificationChannel",
                        new Class[] {
                                Class.forName("android.app.NotificationChannel")
                        });
                createNotificationChannel.setAccessible(true);
                Object recordChannel = getNotificationChannel.invoke(nm, "com.android.notes.record");
                Object alarmChannel = getNotificationChannel.invoke(nm, "com.android.notes.alarm");
                if (recordChannel != null) {
                    setNChannelName.invoke(recordChannel, context.getString(R.string.record_title));
                    createNotificationChannel.invoke(nm, recordChannel);
                }
                if (alarmChannel != null) {
                    setNChannelName.invoke(alarmChannel, context.getString(R.string.alarm_remind));
                    createNotificationChannel.invoke(nm, alarmChannel);
                }
            } catch (Exception e) {
                Logger.i("BroadcastUtils", "---update Channels Exception---" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point that looks up the AlarmManager and re-registers every upcoming reminder.
     */
    static void rescheduleAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        rescheduleMissedAlarms(context.getContentResolver(), context, am);
    }

    /**
     * Schedules every enabled, undeleted, password-free reminder whose time is now or later.
     * Sorting by alarmtime ascending puts equal times next to each other, so comparing with the
     * previous time schedules each distinct time only once. For example, rows 100, 100 and 200
     * schedule 100 and 200. Query failures are logged, and the cursor is always closed.
     */
    static void rescheduleMissedAlarms(ContentResolver resolver, Context context, AlarmManager am) {
        Logger.d("BroadcastUtils", "<rescheduleMissedAlarms>");
        Cursor cursor = null;
        try {
            String[] projection = {
                "alarmtime"
            };
            String selection = "alarmtime"
                + ">=? AND state=1 AND dirty<2 AND has_passwd<2";
            cursor = resolver.query(VivoNotesContract.Note.CONTENT_URI,
                    projection, selection,
                    new String[] {
                        String.valueOf(System.currentTimeMillis())
                    },
                    "alarmtime" + " ASC");
            if (cursor != null) {
                long lastTime = -1;
                while (cursor.moveToNext()) {
                    long time = cursor.getLong(
                            cursor.getColumnIndex("alarmtime"));
                    if (lastTime != time) {
                        scheduleAlarm(context, am, time);
                        lastTime = time;
                    }

                }
            }
        } catch (Exception e) {
            Logger.i("BroadcastUtils", "rescheduleMissedAlarms query FAILED!" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Registers one exact wake-up broadcast at alarmTime that fires even in idle mode. The request
     * code comes from the persisted "notes_alarm_id" counter and is incremented and saved on every
     * call, so each call adds a new PendingIntent instead of replacing an earlier one. The
     * receiver gets the time back as the "alarmTime" extra. A null AlarmManager is looked up from
     * the context.
     */
    static void scheduleAlarm(Context context, AlarmManager am, long alarmTime) {
        if (am == null) {
            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        Intent intent = new Intent("com.android.notes.ALARM_NOTE");
        intent.setPackage("com.android.notes");
        intent.putExtra("alarmTime", alarmTime);
        int requestCode = NotesUtils.getIntPref(context, "notes_alarm_id");
        requestCode += 1;
        NotesUtils.saveInt(context, "notes_alarm_id", requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }

    /**
     * Collects content and an alarm time from one of three intent shapes: a call-reminder bundle,
     * extras naming a "from_package", or extras without a source package, which are attributed to
     * a fixed default package. The source is stored in LaunchFromUtils.notesSource, and a missing
     * content is reported as event "10065_7". Alarm stays -1 unless a source supplies one.
     */
    static void insertNoteFromIntent(Context context, Intent intent) {
        String content = null;
        long alarm = -1;
        Bundle bundle = intent.getExtras();
        Bundle remindMgs = intent.getBundleExtra("remind_call_mgs");
        String from = null;
        // from InCallUI to Notes
        if (remindMgs != null && remindMgs.containsKey("remind_call_later_mgs")) {
            // The call-reminder branch takes priority; the intent's other extras are not read when
            // this bundle is present.
            StaticUtils.onCallNoteInsert(context);
            from = "com.android.incallui";
            content = remindMgs.getString("remind_call_later_mgs");
            alarm = remindMgs.getLong("remind_call_delay");
            LaunchFromUtils.notesSource = from;
            Logger.d("BroadcastUtils", "insert note from \"call\",alarm=" + alarm + ",content=" + content);
            if (content == null) {
                ReportHelper.reportEventByName("10065_7", 2, 1, from, 1,
                        "insert note from \"call\",alarm=" + alarm + ",content=" + content);
            }
        } else if (bundle != null) {
            //from VHelper to Notes
            if (bundle.containsKey("note_content")) {
                content = bundle.getString("note_content");
            }
            if (bundle.containsKey("note_alarm")) {
                alarm = bundle.getLong("note_alarm");
            }

            //from other app's intent to Notes
            if (bundle.containsKey("from_package")) {
                from = bundle.getString("from_package");
                LaunchFromUtils.notesSource = from;
                Logger.d("BroadcastUtils", "insert note from \"" + from + "\",alarm=" + alarm + ",content=" + content);
                if (content == null) {
                    ReportHelper.reportEventByName("10065_7", 2, 1, from, 1,
                            "insert note from \"" + from + "\",alarm=" + alarm + ",content is null");
                }

            } else {
                from = "com.vivo.vtouch";
                LaunchFromUtils.notesSource = from;
                Logger.d("BroadcastUtils", "insert note from \"VHelper\",alarm=" + alarm + ",content is null");
                if (content == null) {
                    ReportHelper.reportEventByName("10065_7", 2, 1, from, 1,
                            "insert note from \"VHelper\",alarm=" + alarm + ",content is null");
                }

            }
        }
        // insertNewNote is always called, but it inserts nothing when content is null.
        insertNewNote(context, content, alarm);
    }

    /**
     * Inserts a new note row built from plain content. The row stores both a tag-free search copy
     * and a short preview of the first line, and the provider and data listeners are notified
     * afterward. Null content inserts nothing.
     */
    private static void insertNewNote(Context context, String content, long alarm) {
        Logger.d("BroadcastUtils", "---insertNewNote content=" + content + " alarmTime=" + alarm);
        if (content != null) {
            ContentValues values = new ContentValues();
            Date nowDate = Calendar.getInstance().getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            String date = simpleDateFormat.format(nowDate);
            // Drops the dot, space and colon separators at positions 4, 7, 10, 13 and 16, leaving
            // a 14-digit yyyyMMddHHmmss string for the "date" column.
            date = date.substring(0, 4) + date.substring(5, 7) + date.substring(8, 10) + date.substring(11, 13)
                    + date.substring(14, 16) + date.substring(17, 19);
            values.put("date", date);
            values.put("new_content", content);
            values.put("color", 5);
            long current = System.currentTimeMillis();
            values.put("createtime", current);
            values.put("curtimemillis", current);
            values.put("alarmtime", alarm);
            values.put("alarm_old_time", 0);
            // A future alarm is enabled (state 1); the provider registers it with AlarmManager
            // when the row is inserted. A past positive time keeps has_alarm 1 but is disabled,
            // with nothing scheduled. Zero or negative, including the default -1, means no alarm.
            if (alarm > System.currentTimeMillis()) {
                values.put("state", 1);
                values.put("has_alarm", 1);
            } else if (alarm > 0) {
                values.put("state", 0);
                values.put("has_alarm", 1);
            } else {
                values.put("state", 0);
                values.put("has_alarm", 0);
            }
            values.put("has_passwd", 0);
            values.put("has_photo", 0);
            values.put("has_contact", 0);
            values.put("folderID", 0);
            values.put("dirty", 1);
            values.put("is_default", 0);
            // The content_no_tag copy drops the normal-tag, end and record markers and the bullet
            // and circle characters, then drops every image block between "__END_OF_PART__IMG_"
            // and the next "__END_OF_PART__". The non-greedy match keeps two separate image blocks
            // from swallowing the text between them.
            String contentNoTag = content.replaceAll("_TAG_OF_NORMAL_"
                    + "|" + NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR + "|" + "__END_OF_CONTENT__" + "|" + "__RECORD__", "");
            Pattern p = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(contentNoTag);
            contentNoTag = m.replaceAll("");
            values.put("content_no_tag", contentNoTag);
            // The preview is built separately: bullet and circle characters become line breaks
            // instead of being removed, so each list item starts a new line.
            content = content.replaceAll("_TAG_OF_NORMAL_" + "|" + "__END_OF_CONTENT__", "");
            content = content.replaceAll(NoteInfo.BULLET_CHAR + "|" + NoteInfo.CIRCLE_CHAR, System.lineSeparator());
            p = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE);
            m = p.matcher(content);
            content = m.replaceAll("");
            String separator = System.lineSeparator();
            // Removes empty lines, so the first split element is the first line that has text.
            // When content is empty, split returns a single empty string and the preview stays
            // empty.
            content = content.replaceAll("(?m)^\\s*$" + separator, "");
            String firstPart = content.split(System.lineSeparator())[0];
            // The preview keeps at most 15 characters; for example, a 20-character first line is
            // cut to its first 15.
            if (firstPart.length() > 15) {
                firstPart = firstPart.substring(0, 15);
            }
            values.put("reachable_encrypted_content", firstPart);
            context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, values);
            NotesUtils.notifyDataChanged();
        }
    }

    /**
     * Registers an exact idle-allowed broadcast in the same way as scheduleAlarm, using the same
     * persisted request-code counter, but always looks up the AlarmManager itself.
     */
    private static void setExactAlarm(Context activity, long alarmTime) {
        Logger.d("BroadcastUtils", "set Alarm");

        AlarmManager am = (AlarmManager) activity
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(

                "com.android.notes.ALARM_NOTE");
        intent.setPackage("com.android.notes");

        intent.putExtra("alarmTime", alarmTime);
        int requestCode = NotesUtils.getIntPref(activity,
                "notes_alarm_id");

        requestCode += 1;

        NotesUtils.saveInt(activity, "notes_alarm_id", requestCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }

    /**
     * Reads optional title, content, alarm, audio URI and source-package extras and passes them to
     * VoiceUtils.startCreateNote. Unlike insertNoteFromIntent, the note is created there rather
     * than inserted directly here. Alarm defaults to -1 when absent.
     */
    static void createNoteFromIntent(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        String title = null;
        if (bundle.containsKey("note_title")) {
            title = bundle.getString("note_title");
        }
        String content = null;
        if (bundle.containsKey("note_content")) {
            content = bundle.getString("note_content");
        }
        long alarm = -1;
        if (bundle.containsKey("note_alarm")) {
            alarm = bundle.getLong("note_alarm");
        }

        String audioUri = null;
        if (bundle.containsKey("note_uri")) {
            audioUri = bundle.getString("note_uri");
        }
        String from = null;
        if (bundle.containsKey("from_package")) {
            from = bundle.getString("from_package");
            Logger.d("BroadcastUtils", "create note from \"" + from + "\",alarm=" + alarm + ",content=" + content);
        } else {
            Logger.d("BroadcastUtils", "create note from \"unknown\",alarm=" + alarm + ",content=" + content);
        }
        VoiceUtils.startCreateNote(context, title, content, null, alarm, audioUri, from);
    }

    /**
     * Repairs picture data after a sync failure, either for the listed note ids or, when noteIds
     * is empty, for every undeleted note without a password. The error is reported to the
     * assistant with code 1201 first. Rows flagged in column 9 get picture operations built; for
     * the others, picture rows are deleted directly. Rebuilt notes are marked dirty, and every
     * operation is applied in a single batch.
     */
    static void rectifyPictureDb(Context context, String noteIds) {
        String msg = "pic not find, lead to cloud sync failed. picture ids: " + noteIds;
        Logger.d("BroadcastUtils", "<rectifyPictureDB> " + msg);
        VcdAssistantUtils.reportError(1201, msg);
        String selectionNoteIds = null;
        String[] selectionArgs = null;
        // For example, noteIds "3,7" produces "_id=? OR _id=? OR 1=0" with arguments {"3","7"}.
        // The trailing 1=0 is always false, so it ends the chain of ORs without matching extra
        // rows.
        if (!TextUtils.isEmpty(noteIds)) {
            String[] ids = noteIds.split(",");
            StringBuilder selectionWhere = new StringBuilder();
            // one placeholder per id, the ids are bound as selection arguments
            for (int index = 0; index < ids.length; index++) {
                selectionWhere.append("_id");
                selectionWhere.append("=?");
                selectionWhere.append(" OR ");
            }
            selectionWhere.append("1=0");
            selectionNoteIds = selectionWhere.toString();
            selectionArgs = ids;
            Logger.d("BroadcastUtils", "rectifyPictureDB selectionNoteIds:" + selectionNoteIds);

        }

        // The query runs before the try block, so a failing query propagates to the caller; later
        // failures are logged and the cursor is closed quietly.
        Cursor cursorCheckImage = TextUtils.isEmpty(selectionNoteIds) ?
                context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null,
                        "dirty<2 AND has_passwd<2", null, NotesUtils.getSortOrderClause())
                : context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null,
                selectionNoteIds, selectionArgs, NotesUtils.getSortOrderClause());
        try {
            if (cursorCheckImage != null && cursorCheckImage.moveToFirst()) {
                ArrayList<Long> listRectifyNoteIds = new ArrayList<Long>();
                ArrayList<ContentProviderOperation> listDelTmpImage =
                        new ArrayList<ContentProviderOperation>();
                do {
                    // Columns are read by position because the projection is null, so index 0 must
                    // be _id, 9 the flag tested here and 17 the string passed to buildPictureOperations.
                    // Reordering the provider's note columns breaks this loop.
                    if (cursorCheckImage.getInt(9) == 1) {
                        ArrayList<ContentProviderOperation> tempOperations =
                                EditorUtils.buildPictureOperations(cursorCheckImage.getInt(0),
                                        cursorCheckImage.getString(17), false);
                        // A note joins the rectified list only when it produced at least one
                        // operation, so the dirty update below touches just those notes.
                        if (tempOperations != null && tempOperations.size() > 0) {
                            listRectifyNoteIds.add(Long.valueOf(cursorCheckImage.getInt(0)));
                            listDelTmpImage.addAll(tempOperations);
                        }
                    } else {
                        EditorUtils.deletePicturesInDb(cursorCheckImage.getInt(0));
                    }
                } while (cursorCheckImage.moveToNext());
                if (listRectifyNoteIds.size() > 0) {
                    String joinedNoteIds = StaticUtils.joinListIds(listRectifyNoteIds);
                    ContentValues values = new ContentValues();
                    values.put("dirty", 1);
                    // When a Notes list activity is alive, its refresh flag is turned off before
                    // the batch changes many rows.
                    List<Activity> activities = NotesApplication.getInstance().getActivities();
                    if (activities != null && activities.size() > 0) {
                        for (Activity viewcontroller : activities) {
                            if (viewcontroller instanceof Notes) {
                                StaticUtils.setRefreshFlag(false);
                                break;
                            }
                        }
                    }
                    // The dirty-flag update is appended last, after every picture operation. All
                    // of them are applied together through the "com.provider.notes" authority.
                    listDelTmpImage.add(ContentProviderOperation
                            .newUpdate(VivoNotesContract.Note.CONTENT_URI)
                            .withValues(values)
                            .withSelection("_id" + " IN("
                                    + joinedNoteIds + ")", null)
                            .build());
                    NotesApplication.getInstance().getContentResolver()
                            .applyBatch("com.provider.notes", listDelTmpImage);
                }
            }
        } catch (Exception e) {
            Logger.i("BroadcastUtils", "rectifyPictureDB e:" + e);
        } finally {
            StaticUtils.closeQuietly(cursorCheckImage);
        }
    }

}

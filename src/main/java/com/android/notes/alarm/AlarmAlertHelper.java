/*
 * Starts the two foreground services that present a due alarm: a window service (float or full
 * screen) that receives the alarm list as the "alarm_list" extra, and AlarmKlaxon, which receives
 * the view kind as "alert_view". Before either service starts, the ringing notification channel is
 * created or updated. On Oreo and later, the foreground notification built in
 * startForegroundNotification posts to that channel. startForegroundNotification is static and
 * reads the static pendingAlarms list, which only showFloatAlert assigns, to fill the notification
 * title and text.
 */
package com.android.notes.alarm;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.alarm.floatwindow.AlarmClockFloatService;
import com.android.notes.alarm.floatwindow.LockScreenBitmapIntentService;
import com.android.notes.notification.NotificationImportance;
import com.android.notes.utils.Logger;
import com.android.notes.utils.NotificationHelper;
import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;

public class AlarmAlertHelper {

    /**
     * Shared by every instance and read by the static startForegroundNotification; it holds the
     * last list passed to showFloatAlert.
     */
    private static ArrayList<AlarmInfo> pendingAlarms; // alarms should be shown

    public void showFullScreenAlert(Context context, ArrayList<AlarmInfo> pendingAlarms) {
        Logger.d("AlarmAlertHelper", "show full screen alert");
        // Runs before the services start, so the channel that AlarmKlaxon's foreground
        // notification uses already exists with the current do-not-disturb bypass value.
        createRingingChannel();
        Intent fullScreenIntent = new Intent(context, LockScreenBitmapIntentService.class);
        fullScreenIntent.putExtra("alarm_list", pendingAlarms);
        ContextCompat.startForegroundService(context, fullScreenIntent);
        Intent playIntent = new Intent(context, AlarmKlaxon.class);
        // AlarmKlaxon pauses the ringtone for a video recording only when this is FLOAT_VIEW, so
        // the full-screen alert skips that check.
        playIntent.putExtra("alert_view", Constants.AlertView.FULL_VIEW);
        ContextCompat.startForegroundService(context, playIntent);
    }

    public void showFloatAlert(Context context, ArrayList<AlarmInfo> pendingAlarms) {
        Logger.d("AlarmAlertHelper", "show float view alert");
        // The list is stored in the static field before the services start, so the
        // startForegroundNotification call that AlarmKlaxon makes in onCreate already lists these
        // alarms.
        this.pendingAlarms = pendingAlarms;
        createRingingChannel();
        Intent alertIntent = new Intent(context, AlarmClockFloatService.class);
        alertIntent.putExtra("alarm_list", pendingAlarms);
        ContextCompat.startForegroundService(context, alertIntent);
        Intent alarmIntent = new Intent(context, AlarmKlaxon.class);
        alarmIntent.putExtra("alert_view", Constants.AlertView.FLOAT_VIEW);
        ContextCompat.startForegroundService(context, alarmIntent);
    }

    /**
     * startForeground for notification
     */
    public static void startForegroundNotification(Service service) {
        Logger.d("AlarmAlertHelper", "start service foreground");
        Notification.Builder builder;
        // On Oreo and later the builder is bound to the ringing channel id that
        // createRingingChannel registers; older releases have no channels.
        if (StaticUtils.isOreoOrLater()) {
            builder = buildNotificationBuilder(NotesApplication.getInstance(), "com.android.notes.ringing_alarm");
            Bundle extras = new Bundle();
            extras.putInt("vivo.summaryIconRes", R.drawable.stat_notify_notes_record_icon);
            builder.setSmallIcon(R.drawable.stat_notify_notes_record_svg);
            builder.setExtras(extras);
        } else {
            builder = new Notification.Builder(service.getApplicationContext());
            // SmallIcon must be set.
            builder.setSmallIcon(R.drawable.stat_notify_notes_record);
        }

        String title = null;
        // Each alarm adds its title and then its remark, each followed by a newline, skipping null
        // alarms and empty parts. For alarms (title "Meeting", remark "Room 2") and (empty title,
        // remark "Call"), the buffer becomes "Meeting\nRoom 2\nCall\n" and the title becomes
        // "Meeting".
        if (pendingAlarms != null && pendingAlarms.size() > 0) {
            StringBuilder stringBuffer = new StringBuilder();
            for (AlarmInfo alarmInfo : pendingAlarms) {
                if (alarmInfo == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(alarmInfo.getTitle())) {
                    if (TextUtils.isEmpty(title)) {
                        title = alarmInfo.getTitle();
                    }
                    stringBuffer.append(alarmInfo.getTitle()).append("\n");
                }
                if (!TextUtils.isEmpty(alarmInfo.getRemark())) {
                    stringBuffer.append(alarmInfo.getRemark()).append("\n");
                }
            }

            // Removes only the trailing newline added after the last part, which gives
            // "Meeting\nRoom 2\nCall" in the example above.
            if (stringBuffer.length() > 0 && stringBuffer.indexOf("\n") > 0) {
                stringBuffer.deleteCharAt(stringBuffer.lastIndexOf("\n"));
            }

            String contentString = stringBuffer.toString();
            builder.setContentText(contentString.trim());
        }

        // Falls back to the reminder string resource when no alarm supplied a title, including
        // when pendingAlarms is null or empty.
        builder.setContentTitle(TextUtils.isEmpty(title) ? NotesApplication.getInstance().getString(R.string.reminder_note) : title);
        // The id 11003 is fixed, so each call from the same service replaces its earlier
        // foreground notification instead of adding another one.
        service.startForeground(11003, builder.build());
    }

    private static Notification.Builder buildNotificationBuilder(Context context, String channelId) {
        if (StaticUtils.isOreoOrLater()) {
            Notification.Builder builder = new Notification.Builder(context, channelId);
            builder.setShowWhen(true);
            return builder;
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setShowWhen(true);
            Logger.d("AlarmAlertHelper", "the builder is " + builder);
            return builder;
        }
    }

    /**
     * create notification channel of ringing
     */
    private void createRingingChannel() {
        if (StaticUtils.isOreoOrLater()) {
            Context context = NotesApplication.getInstance();
            NotificationImportance notificationImportance =
                    new NotificationImportance("com.android.notes.ringing_alarm",
                            context.getResources().getString(R.string.alarm_mode_ring),
                            2);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Set to true only when the ringer vibrate setting is on or only-in-silent; any other
            // setting leaves it false.
            boolean isSilended = false;
            switch (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)) {
                case AudioManager.VIBRATE_SETTING_ON:
                case AudioManager.VIBRATE_SETTING_ONLY_SILENT:
                    // Ringer vibration is on, always or only in silent mode.
                    isSilended = true;
                    break;
                default:
                    break;
            }

            if (isSilended && (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)) {
                // Bypass DND when ringer vibration is on and no call is active.
                notificationImportance.bypassDnd = true;
            } else {
                notificationImportance.bypassDnd = false;
            }

            // Called on every alert, with the bypass flag computed from the vibrate setting and
            // call state at that moment.
            NotificationHelper.getInstance().createChannel(notificationImportance);
        }
    }

}

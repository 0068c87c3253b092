/*
 * Builds, posts and cancels the app's status-bar notifications for the daily bill reminder and for
 * note reminder alarms. One lazily created instance caches the application context and the
 * NotificationManager, both read in initManager. On Oreo and later, each show method first
 * registers its channel through createChannel, then fills a NotificationConfig and hands it to
 * sendNotification. sendNotification builds the notification reflectively on Oreo and later, and
 * directly on older versions. Config fields do not reach the builder setters of the same name, so
 * the show methods store the tap intent in deleteIntent and the dismiss intent in contentIntent.
 */
package com.android.notes.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.db.BillDbHelper;
import com.android.notes.notification.NotificationConfig;
import com.android.notes.notification.NotificationImportance;
import com.android.notes.receiver.AlarmBroadcastReceiver;

public final class NotificationHelper {
    /**
     * Application context and manager used by every method; initManager sets both when the
     * constructor runs.
     */
    private Context context;
    private NotificationManager notificationManager;

    private NotificationHelper() {
        // Needs NotesApplication.getInstance() to be available already, because initManager reads
        // the application context from it.
        initManager();
    }

    /**
     * Holder class: the JVM creates INSTANCE the first time getInstance touches this class,
     * exactly once, and class loading makes that single construction hold across threads.
     */
    private static class InstanceHolder {
        private static final NotificationHelper INSTANCE = new NotificationHelper();
    }

    public static NotificationHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns null below Oreo or when any step throws. Otherwise it returns the channel, reusing
     * the one already registered under importance.channelId if there is one.
     */
    public NotificationChannel createChannel(NotificationImportance importance) {
        if (!StaticUtils.isOreoOrLater()) {
            return null;
        }
        try {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(
                    importance.channelId);
            // For an already registered channel, sound and audioAttributes stay null, so that
            // channel gets setSound(null, null); a new channel gets its own default sound and
            // attributes set again.
            Uri sound = null;
            AudioAttributes audioAttributes = null;
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(importance.channelId,
                        importance.channelName, importance.importance);
                sound = notificationChannel.getSound();
                audioAttributes = notificationChannel.getAudioAttributes();
            }
            // Lights follow showBadge and vibration follows bypassDnd from the importance object.
            notificationChannel.enableLights(importance.showBadge);
            notificationChannel.setLightColor(importance.lightColor);
            notificationChannel.enableVibration(importance.bypassDnd);
            notificationChannel.setSound(sound, audioAttributes);

            // the channel is registered through reflection
            ReflectUtils.of(notificationManager).call("createNotificationChannel",
                    new Object[]{notificationChannel});
            return notificationChannel;
        } catch (Exception exception) {
            Logger.error("NotificationManagerUtil", "creatChannels,exception:" + exception);
        }
        return null;
    }

    /**
     * Returns false only when the Oreo-or-later path throws. The older path has no catch, so its
     * exceptions reach the caller; when nothing throws, the result is true.
     */
    public boolean sendNotification(NotificationConfig notificationConfig) {
        Logger.debug("NotificationManagerUtil",
                "<sendNotification> notificationID=" + notificationConfig.notificationId);
        // Ids of 1000000 and above are cancelled under the same tag before posting, so the old
        // entry is removed rather than updated in place; the bill reminder's id 1000003 takes this
        // path.
        if (notificationConfig.notificationId >= 1000000) {
            notificationManager.cancel(notificationConfig.category,
                    notificationConfig.notificationId);
        }

        if (StaticUtils.isOreoOrLater()) {
            try {
                // Calls the two-argument Notification.Builder(Context, String) constructor, whose
                // string is the channel id, so config.title has to name a channel registered by
                // createChannel.
                Notification.Builder builder = (Notification.Builder) ReflectUtils.forClass(
                        "android.app.Notification$Builder")
                        .newInstance(context, notificationConfig.title)
                        .get();
                // Setters receive fields by position, not by name: priority goes to setDefaults,
                // visibility to setNumber, showWhen to setAutoCancel, deleteIntent to
                // setContentIntent and contentIntent to setDeleteIntent. The older branch below
                // uses the same mapping, and callers fill the fields to match it.
                ReflectUtils.of(builder).call("setSmallIcon", new Object[]{notificationConfig.icon})
                        .call("setContentTitle", new Object[]{notificationConfig.contentTitle})
                        .call("setContentText", new Object[]{notificationConfig.contentText})
                        .call("setDefaults", new Object[]{notificationConfig.priority})
                        .call("setNumber", new Object[]{notificationConfig.visibility})
                        .call("setContentIntent", new Object[]{notificationConfig.deleteIntent})
                        .call("setAutoCancel", new Object[]{notificationConfig.showWhen})
                        .call("setExtras", new Object[]{notificationConfig.extras})
                        .call("setDeleteIntent", new Object[]{notificationConfig.contentIntent})
                        .call("setShowWhen", new Object[]{true});
                // A non-null fullScreenIntent only switches this on; the intent actually passed is
                // deleteIntent, which callers fill with the tap intent.
                if (notificationConfig.fullScreenIntent != null) {
                    // alarm notification with a full screen intent
                    Logger.debug("NotificationManagerUtil",
                            "<sendNotification> notes alarm notification");
                    ReflectUtils.of(builder).call("setFullScreenIntent", new Object[]{
                            notificationConfig.deleteIntent, true});
                }
                // The secondary action is added only when a primary one exists, so a
                // secondaryAction set on its own is dropped.
                if (notificationConfig.primaryAction != null) {
                    ReflectUtils.of(builder).call("addAction",
                            new Object[]{notificationConfig.primaryAction});
                    if (notificationConfig.secondaryAction != null) {
                        ReflectUtils.of(builder).call("addAction",
                                new Object[]{notificationConfig.secondaryAction});
                    }
                }
                // category is the notification tag, so cancelling this notification needs the same
                // tag and id.
                notificationManager.notify(notificationConfig.category,
                        notificationConfig.notificationId,
                        builder.build());
            } catch (Exception exception) {
                Logger.error("NotificationManagerUtil", "sendNotification,exception:" + exception);
                return false;
            }
        } else {
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(notificationConfig.icon)
                    .setContentTitle(notificationConfig.contentTitle)
                    .setContentText(notificationConfig.contentText)
                    .setDefaults(notificationConfig.priority)
                    .setNumber(notificationConfig.visibility)
                    .setContentIntent(notificationConfig.deleteIntent)
                    .setAutoCancel(notificationConfig.showWhen)
                    .setExtras(notificationConfig.extras)
                    .setDeleteIntent(notificationConfig.contentIntent)
                    .setShowWhen(true);
            if (notificationConfig.fullScreenIntent != null) {
                // alarm notification with a full screen intent
                Logger.debug("NotificationManagerUtil",
                        "<sendNotification> notes alarm notification");
                builder.setFullScreenIntent(notificationConfig.deleteIntent, true);
            }
            if (notificationConfig.primaryAction != null) {
                builder.addAction(notificationConfig.primaryAction);
                if (notificationConfig.secondaryAction != null) {
                    builder.addAction(notificationConfig.secondaryAction);
                }
            }
            notificationManager.notify(notificationConfig.category,
                    notificationConfig.notificationId, builder.build());
        }
        return true;
    }

    /**
     * Public and can run again: each call reads the context and manager afresh.
     */
    public void initManager() {
        context = NotesApplication.getInstance().getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
    }

    /**
     * Posts the daily bill reminder under id 1000003 on the com.android.notes.alarm channel,
     * choosing title, text and target screen from the auto-account setting.
     */
    public void showBillDailyAlarm() {
        if (StaticUtils.isOreoOrLater()) {
            NotificationImportance importance = new NotificationImportance(
                    "com.android.notes.alarm",
                    context.getResources().getString(R.string.alarm_remind));
            createChannel(importance);
        }
        Intent viewIntent = new Intent();
        viewIntent.setClassName(context.getPackageName(), "com.android.notes.Notes");
        viewIntent.putExtra("isNotificationForBillDailyAlarm", true);
        viewIntent.putExtra("come_from", "notification");
        viewIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Broadcast fired when the notification is dismissed; request code 0 with
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces its extras.
        Intent cancelIntent = new Intent(context, AlarmBroadcastReceiver.class);
        cancelIntent.setPackage("com.android.notes");
        cancelIntent.setAction("com.android.notes.BILL_DAILY_ALARM_CANCEL");
        cancelIntent.putExtra("isNotificationForBillDailyAlarmCancel", true);
        PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(
                context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationConfig notificationConfig = new NotificationConfig(
                "com.android.notes.alarm",
                1000003);
        String title, contentText;
        // Auto-account mode counts recent bills. A count of 0 or less shows the no-content text
        // and opens Notes; a count such as 3 is filled into the text, and the tap opens
        // BillDetailsActivity instead.
        if (BillUtils.getAutoAccountCheckedValue(context) == 1) {
            title = context.getResources().getString(
                    R.string.notification_bill_daily_alarm_auto_title);
            int number = BillDbHelper.getInstance(context).getRecentBillsCount();
            Logger.debug("NotificationManagerUtil", "number=" + number);
            if (number <= 0) {
                contentText = context.getResources().getString(
                        R.string.notification_bill_daily_alarm_auto_no_content);
            } else {
                contentText = context.getResources().getString(
                        R.string.notification_bill_daily_alarm_auto_yes_content, number);
                viewIntent.setClassName(context.getPackageName(),
                        "com.android.notes.BillDetailsActivity");
            }
        } else {
            title = context.getResources().getString(R.string.notification_bill_daily_alarm_title);
            // Without auto-account, the click count picks the text: 9 clicks still shows the start
            // text, and 10 or more shows the insist text.
            if (BillUtils.getBillDailyAlarmClickTimes() < 10) {
                contentText = context.getResources().getString(
                        R.string.notification_bill_daily_alarm_start_content);
            } else {
                contentText = context.getResources().getString(
                        R.string.notification_bill_daily_alarm_insist_content);
            }
            Logger.debug("NotificationManagerUtil", "daily alarm click times="
                    + BillUtils.getBillDailyAlarmClickTimes());
        }
        // Request code 1000003 matches the notification id; this is the intent opened on tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                1000003,
                viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationConfig.contentTitle = title;
        notificationConfig.contentText = contentText;
        // Stored crossed to fit sendNotification's mapping: deleteIntent ends up opening the view
        // screen and contentIntent firing the cancel broadcast.
        notificationConfig.deleteIntent = pendingIntent;
        notificationConfig.contentIntent = pendingIntentCancel;
        // The result is ignored, so the time is recorded and the event reported even when posting
        // failed.
        sendNotification(notificationConfig);
        BillUtils.recordBillDailyAlarmCurrentTime();
        VcdAssistantUtils.reportEvent029002();
    }

    /**
     * Cancels by id with no tag, on the cached manager.
     */
    private void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /** Takes down the app's notification with this id. */
    public void cancelNotification(Context context, int notificationId) {
        // Uses the caller's context rather than the cached manager, and skips the cancel when the
        // service lookup gives null.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    /**
     * Cancels id 1000003 without a tag through the private overload.
     */
    public void cancelBillDailyAlarm() {
        cancelNotification(1000003);
    }

    /**
     * Posts a high-importance note reminder under notesId with stop and delay actions.
     * contentIntent is the tap and full-screen intent, deleteIntent serves both dismissal and the
     * stop action, and actionIntent is the delay action.
     */
    public void showHeaderAlarm(int notesId, String notesTitle, String notesContent,
            PendingIntent contentIntent, PendingIntent deleteIntent, PendingIntent actionIntent) {

        if (StaticUtils.isOreoOrLater()) {
            NotificationImportance importance = new NotificationImportance(
                    "com.android.notes.headeralarm",
                    context.getResources().getString(R.string.note_reminder),
                    NotificationManager.IMPORTANCE_HIGH);
            createChannel(importance);
        }

        NotificationConfig notificationConfig = new NotificationConfig(
                "com.android.notes.headeralarm", notesId, notesTitle, notesContent);

        String actionDelay = context.getString(R.string.alarm_delay);
        String actionStop = context.getString(R.string.alarm_close);
        // Action order depends on the version: Oreo and later put stop first and delay second, and
        // older versions put delay first. Stop always uses deleteIntent and delay always uses
        // actionIntent.
        if (StaticUtils.isOreoOrLater()) {
            notificationConfig.primaryAction = new Notification.Action(
                    0, buildActionText(actionStop,
                    2), deleteIntent);
            notificationConfig.secondaryAction = new Notification.Action(
                    0, buildActionText(actionDelay,
                    1), actionIntent);
        } else {
            notificationConfig.primaryAction = new Notification.Action(
                    0, buildActionText(actionDelay, 1),
                    actionIntent);
            notificationConfig.secondaryAction = new Notification.Action(
                    0, buildActionText(actionStop, 2),
                    deleteIntent);
        }

        // The extras carry a summary icon resource under a fixed key and reach the builder through
        // setExtras.
        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", R.drawable.stat_notify_notes_record_icon);
        notificationConfig.extras = bundle;
        notificationConfig.contentTitle = notesTitle;
        notificationConfig.contentText = notesContent;
        // Fields are set crossed to fit sendNotification: deleteIntent becomes the tap and
        // full-screen intent and contentIntent the dismiss intent. A null contentIntent leaves
        // fullScreenIntent null, and the full-screen step is skipped.
        notificationConfig.deleteIntent = contentIntent;
        notificationConfig.contentIntent = deleteIntent;
        notificationConfig.fullScreenIntent = contentIntent;
        sendNotification(notificationConfig);
    }

    // actionStyle: 1 = delay, 2 = stop
    private CharSequence buildActionText(String text, int actionStyle) {
        // Returns the text colored over its full length. Any style other than 2 gets the same
        // color as style 1.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int color;
        // The FtOs 12 check comes before the Oreo check, so a device passing both uses the first
        // palette.
        if (StaticUtils.isFtOs12OrLater()) {
            if (actionStyle == 1) {
                color = context.getResources().getColor(R.color.alert_color_os_11);
            } else if (actionStyle == 2) {
                color = context.getResources().getColor(R.color.alert_dismiss_color);
            } else {
                color = context.getResources().getColor(R.color.alert_color_os_11);
            }
        } else if (StaticUtils.isOreoOrLater()) {
            if (actionStyle == 1) {
                color = context.getResources().getColor(R.color.alert_snooze_color);
            } else if (actionStyle == 2) {
                color = context.getResources().getColor(R.color.alert_dismiss_color);
            } else {
                color = context.getResources().getColor(R.color.alert_snooze_color);
            }
        } else {
            if (actionStyle == 1) {
                color = context.getResources().getColor(R.color.alert_snooze_color_foro);
            } else if (actionStyle == 2) {
                color = context.getResources().getColor(R.color.alert_dismiss_color_foro);
            } else {
                color = context.getResources().getColor(R.color.alert_snooze_color_foro);
            }
        }
        // EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge uncolored.
        builder.setSpan(new ForegroundColorSpan(color), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}

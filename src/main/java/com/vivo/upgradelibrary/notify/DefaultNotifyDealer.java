/*
 * Builds the Android notifications for download progress and download failure, and sets up the
 * notification manager and channel they are posted to. The constructor picks the small icons once,
 * from channel support and VivoRomUtils.isVivoRom3Plus. createBuilder supplies the shared base for
 * every notification: the download icon, the application title, a tap intent that opens
 * VivoUpgradeActivityDialog, auto-cancel and the channel. Each create method adds progress or
 * failure text on top of that base. getNotificationManager is what fills applicationName, so it
 * has to be called before notifications are built, or they have no title.
 */
package com.vivo.upgradelibrary.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.vivo.upgradelibrary.R;
import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.utils.SdkUtils;
import com.vivo.upgradelibrary.common.utils.VivoRomUtils;
import com.vivo.upgradelibrary.upmode.appdialog.VivoUpgradeActivityDialog;
import com.vivo.upgradelibrary.upmode.notifymode.BaseNotifyDealer;

/**
 * Default NotifyDealer: turns download progress and failure codes into notifications that share
 * one builder setup.
 */
public final class DefaultNotifyDealer extends BaseNotifyDealer
{
    protected final Context context;
    /**
     * Created on the first getNotificationManager call and returned as is on every later call.
     */
    private NotificationManager notificationManager = null;
    /**
     * Null until getNotificationManager runs; createBuilder uses it as the content title.
     */
    private String applicationName;
    private final int failedIcon;
    private final int downloadIcon;

    public DefaultNotifyDealer(Context context)
    {
        Logger.info("DefaultNotifyDealer", "create DefaultNotifyDealer instance.");
        this.context = context;
        int failedRes;
        int downloadRes;
        // Where channels are supported, the android8 icons are used whatever the ROM; otherwise
        // isVivoRom3Plus picks the rom3 or the plain icon set.
        if (SdkUtils.supportsNotificationChannel()) {
            failedRes = R.drawable.vivo_upgrade_notify_downloadfailed_white_rom8;
            downloadRes = R.drawable.vivo_upgrade_download_notification_icon_android8;
            this.failedIcon = failedRes;
            this.downloadIcon = downloadRes;
        }
        else
        {
            boolean isRom3 = VivoRomUtils.isVivoRom3Plus;
            if (isRom3) {
                failedRes = R.drawable.vivo_upgrade_downloadfailed_notification_icon_rom3;
            } else {
                failedRes = R.drawable.vivo_upgrade_downloadfailed_notification_icon;
            }
            if (isRom3) {
                downloadRes = R.drawable.vivo_upgrade_download_notification_icon_rom3;
            } else {
                downloadRes = R.drawable.vivo_upgrade_download_notification_icon;
            }
            this.failedIcon = failedRes;
            this.downloadIcon = downloadRes;
        }
    }

    @Override
    public final Notification createNotification(int progress, long remainingTime)
    {
        Notification.Builder builder = createBuilder();
        // The bar starts at 0 of a maximum of 100 and shows "0%", while the text still comes from
        // remainingTime.
        Notification.Builder progressBuilder = builder.setProgress(100, 0, false).setContentInfo("0%");
        String progressText = getCreateUpdateNotificationProgress(0, remainingTime);
        progressBuilder.setContentText(progressText);
        if (SdkUtils.supportsSubText()) {
            builder.setSubText("0%");
        }
        // From API 16 build() is used; older platforms only have getNotification().
        if (Build.VERSION.SDK_INT >= 16) {
            return builder.build();
        }
        return builder.getNotification();
    }

    @Override
    public final Notification createUpdateNotification(int progress, long remainingTime)
    {
        Notification.Builder builder = createBuilder();
        // For progress 42 the bar shows 42 of 100, and both the content info and the sub text read
        // "42%".
        Notification.Builder progressBuilder = builder.setProgress(100, progress, false).setContentInfo(progress + "%");
        String progressText = getCreateUpdateNotificationProgress(progress, remainingTime);
        progressBuilder.setContentText(progressText);
        if (SdkUtils.supportsSubText()) {
            builder.setSubText(progress + "%");
        }
        if (Build.VERSION.SDK_INT >= 16) {
            return builder.build();
        }
        return builder.getNotification();
    }

    @Override
    public final Notification createFailedNotification(int failedType)
    {
        Context localContext = this.context;
        String text = "error";
        if (localContext != null)
        {
            // textRes stays -1 for any failedType other than 1, 2 or 3, so the check below keeps
            // the text "error"; a null context also keeps it.
            int textRes = -1;
            switch (failedType)
            {
            case 1:
                textRes = R.string.vivo_upgrade_download_notification_download_failed_text;
                break;
            case 2:
                textRes = R.string.vivo_upgrade_download_notification_sdcard_failed_text;
                break;
            case 3:
                textRes = R.string.vivo_upgrade_download_notification_check_failed_text;
                break;
            default:
                break;
            }
            if (textRes > 0) {
                text = localContext.getString(textRes);
            }
        }
        Notification.Builder builder = createBuilder();
        // Replaces the download icon that createBuilder set, so failure notifications show the
        // failed icon.
        builder.setSmallIcon(this.failedIcon);
        builder.setContentText(text);
        if (Build.VERSION.SDK_INT >= 16) {
            return builder.build();
        }
        return builder.getNotification();
    }

    @Override
    public final NotificationManager getNotificationManager()
    {
        // Cached after the first call, so the name lookup and the channel setup run only once per
        // instance.
        if (this.notificationManager != null) {
            return this.notificationManager;
        }
        this.applicationName = getApplicationName(this.context);
        Logger.info("DefaultNotifyDealer", "createNotification application name : " + this.applicationName);
        this.notificationManager = ((NotificationManager)this.context.getSystemService("notification"));
        if (SdkUtils.supportsNotificationChannel())
        {
            String groupId = "vivo_upgrade_channel_group_id";
            int categoryRes = R.string.vivo_upgrade_notification_channel_category;
            NotificationChannelGroup channelGroup = new NotificationChannelGroup(groupId, this.context.getString(categoryRes));
            String channelId = "vivo_upgrade_channel_id";
            int channelNameRes = R.string.vivo_upgrade_notification_channel_name;
            // Importance 2 is NotificationManager.IMPORTANCE_LOW. The channel id must match the id
            // that createBuilder passes to setChannelId, or posted notifications have no
            // registered channel.
            NotificationChannel channel = new NotificationChannel(channelId, this.context.getString(channelNameRes), 2);
            channel.setGroup("vivo_upgrade_channel_group_id");
            this.notificationManager.createNotificationChannelGroup(channelGroup);
            this.notificationManager.createNotificationChannel(channel);
        }
        return this.notificationManager;
    }

    private Notification.Builder createBuilder()
    {
        Notification.Builder builder = new Notification.Builder(this.context);
        Notification.Builder iconBuilder = builder.setSmallIcon(this.downloadIcon);
        PendingIntent contentIntent = createContentIntent(this.context);
        // Auto-cancel removes the notification when the user taps it and the dialog opens.
        iconBuilder.setContentIntent(contentIntent).setAutoCancel(true).setContentTitle(this.applicationName);
        if (SdkUtils.supportsSubText()) {
            builder.setShowWhen(true);
        }
        if (SdkUtils.supportsNotificationChannel())
        {
            // Uses the channel registered in getNotificationManager, and passes the summary icon
            // resource in the extras under the key "vivo.summaryIconRes".
            builder.setChannelId("vivo_upgrade_channel_id");
            Bundle bundle = new Bundle();
            bundle.putInt("vivo.summaryIconRes", R.drawable.vivo_upgrade_stat_sys_download_android8);
            builder.setExtras(bundle);
        }
        return builder;
    }

    private static PendingIntent createContentIntent(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, VivoUpgradeActivityDialog.class);
        // NEW_TASK | SINGLE_TOP | CLEAR_TOP | RESET_TASK_IF_NEEDED
        intent.setFlags(874512384);
        intent.putExtra("intent_start_activity_show_back_flag", true);
        // Request code 0 and no PendingIntent flags; an equal intent with the same request code
        // makes the system return the existing PendingIntent rather than a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        return pendingIntent;
    }
}

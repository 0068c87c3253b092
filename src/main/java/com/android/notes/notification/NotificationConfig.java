/*
 * Holds the settings for one notification: id, channel, texts, extras and intents, plus icon,
 * priority, visibility, category and two optional actions, each with a default. Both constructors
 * create the extras bundle with a summary icon resource and pick the default icon through
 * setIcon(0).
 */
package com.android.notes.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;

import com.android.notes.R;
import com.android.notes.utils.StaticUtils;

public class NotificationConfig {
    /**
     * Holds the channel id passed to either constructor.
     */
    public String title;
    public int notificationId;
    public String contentTitle;
    public String contentText;
    public Bundle extras ;

    // compat config
   public  PendingIntent contentIntent = null;
    public PendingIntent deleteIntent = null;
    public PendingIntent fullScreenIntent = null;
    public int icon =R.drawable.stat_notify_notes_record_svg;
    public boolean showWhen = true;
    /**
     * Defaults are high priority and public visibility, which shows the full content on the lock
     * screen.
     */
    public int priority = Notification.PRIORITY_HIGH;
    public int visibility = Notification.VISIBILITY_PUBLIC;
    public String category = null;

    public Notification.Action primaryAction = null;
    public Notification.Action secondaryAction = null;

    public NotificationConfig(String channelId, int notificationId) {
        this.title = channelId;
        this.notificationId = notificationId;
        extras = new Bundle();
        // Every new config carries the summary icon resource under this fixed key.
        extras.putInt("vivo.summaryIconRes",R.drawable.stat_notify_notes_record_icon);
        setIcon(0);
    }

    public NotificationConfig(String channelId, int notificationId, String contentTitle, String contentText) {
        this.title = channelId;
        this.notificationId = notificationId;
        this.contentTitle = contentTitle;
        this.contentText = contentText;
        extras = new Bundle();
        extras.putInt("vivo.summaryIconRes",R.drawable.stat_notify_notes_record_icon);
        setIcon(0);
    }

    /**
     *  0 selects the default icon, any other value is used as the icon drawable resource.
     * @param icon the icon resource, or 0 for the default
     */
    public void setIcon(int icon) {
        // The default is the vector drawable on Oreo and later and the older drawable below it,
        // which overrides the field's initial value.
        if (icon == 0) {
            if (StaticUtils.isOreoOrLater()) {
                this.icon = R.drawable.stat_notify_notes_record_svg;
            } else {
                this.icon = R.drawable.stat_notify_notes_record;
            }
        } else {
            this.icon = icon;
        }
    }
}

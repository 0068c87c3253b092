/*
 * Describes a notification channel: its id, its name, an importance level, and defaults for badge,
 * do-not-disturb bypass and light color. setImportance turns a requested level into the value read
 * by reflection from the NotificationManager field of the same name, falling back to
 * IMPORTANCE_DEFAULT.
 */
package com.android.notes.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import com.android.notes.NotesApplication;
import com.android.notes.utils.ReflectUtils;

public class NotificationImportance {
    public String channelId;
    public String channelName;
    public int importance;
    /**
     * Defaults are a shown badge, no do-not-disturb bypass and a red light.
     */
    public boolean showBadge = true;
    public boolean bypassDnd = false;
    public int lightColor = Color.RED;

    public NotificationImportance(String channelId, String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
        // -1 matches none of the NotificationManager levels, so this constructor ends with
        // IMPORTANCE_DEFAULT.
        setImportance(-1);
    }

    public NotificationImportance(String channelId, String channelName, int importance) {
        this.channelId = channelId;
        this.channelName = channelName;
        setImportance(importance);
    }

    public void setImportance(int importance) {
        // Needs the NotesApplication instance to exist; the manager only serves as the target of
        // the field reads below.
        NotificationManager notificationManager = (NotificationManager) NotesApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        switch (importance) {
            case NotificationManager.IMPORTANCE_UNSPECIFIED:
                // Each case reads, through ReflectUtils, the field whose name matches its case
                // label, so the stored number is whatever that read returns.
                this.importance = ReflectUtils.on(notificationManager).field("IMPORTANCE_UNSPECIFIED").get();
                break;
            case NotificationManager.IMPORTANCE_NONE:
                this.importance = ReflectUtils.on(notificationManager).field("IMPORTANCE_NONE").get();
                break;
            case NotificationManager.IMPORTANCE_MIN:
                this.importance = ReflectUtils.on(notificationManager).field("IMPORTANCE_MIN").get();
                break;
            case NotificationManager.IMPORTANCE_LOW:
                this.importance = ReflectUtils.on(notificationManager).field("IMPORTANCE_LOW").get();
                break;
            case NotificationManager.IMPORTANCE_DEFAULT:
                this.importance = ReflectUtils.on(notificationManager).field("IMPORTANCE_DEFAULT").get();
                break;
            case NotificationManager.IMPORTANCE_HIGH:
                this.importance = ReflectUtils.on(notificationManager).field("IMPORTANCE_HIGH").get();
                break;
            default:
                // Any other value, such as -1 from the two-argument constructor, falls back to the
                // default level.
                this.importance = ReflectUtils.on(notificationManager).field("IMPORTANCE_DEFAULT").get();
                break;
        }
    }
}

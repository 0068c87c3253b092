package com.android.notes.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The cloud sync switch as the editor reads it (the same as {@link NotesUtils#isCloudSyncOpen}),
 * the cloud sync set-up that needs the user protocol and network permission, the sync started once
 * the user has unlocked the device, and the id this device reports to the cloud server.
 */
public class CloudSyncHelper {
    private static volatile CloudSyncHelper sInstance;
    private static volatile Context appContext;
    private final Context context;

    private CloudSyncHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CloudSyncHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CloudSyncHelper.class) {
                if (sInstance == null) {
                    sInstance = new CloudSyncHelper(context);
                }
            }
        }
        return sInstance;
    }

    public boolean isSyncEnabled() {
        return NotesUtils.isCloudSyncOpen(context);
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    /**
     * Starts a cloud sync once the user has unlocked the device: the sync request the cloud sync
     * utilities also make (StaticUtils.triggerSync without an activity).
     */
    public static void sync(Context context) {
        StaticUtils.triggerSync(null);
    }

    /**
     * The id this device reports to the cloud server outside the domestic builds: the device's
     * Android id (empty when there is none).
     */
    public static String getClientId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The cloud app turned sync on through the state provider: the home screen's pull-to-sync
     * hears of it (ACTION_CLOUD_SWITCH_CHANGED with cloudSwitchState).
     */
    public static void onSyncOpened(Context context) {
        notifySwitchChanged(context, true);
    }

    public static void onSyncClosed(Context context) {
        notifySwitchChanged(context, false);
    }

    private static void notifySwitchChanged(Context context, boolean open) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent("com.vivo.notes.ACTION_CLOUD_SWITCH_CHANGED");
        intent.putExtra("cloudSwitchState", open);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

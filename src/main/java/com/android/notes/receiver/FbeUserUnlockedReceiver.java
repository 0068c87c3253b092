/*
 * Runs deferred startup work once the user unlocks the device. In full privacy mode it initialises
 * and migrates preferences, starts startup tasks, triggers a cloud sync and initialises the
 * reminder manager, then unregisters itself.
 */
package com.android.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.notes.NotesBaseApplication;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.PreferenceHelper;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.StartupHelper;

import com.android.notes.utils.CloudSyncHelper;
import reminder.ReminderManager;

public class FbeUserUnlockedReceiver extends BroadcastReceiver {
    private static final String TAG = "FbeUserUnlockedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils2.debug(TAG, "onReceive FbeUserUnlockedReceiver");
        try {
            // The order matters: preferences are initialised before they are migrated, and both
            // happen before the later steps that run after them.
            if (PrivacyUtils.isFullMode(context)) {
                PreferenceHelper.init(NotesBaseApplication.getInstance());
                PreferenceHelper.migrate();
                StartupHelper.start();
                CloudSyncHelper.sync(context);
                ReminderManager.getInstance().initialize(NotesBaseApplication.getInstance());
            }
        } catch (Throwable e) {
            LogUtils2.error(TAG, "read sp error !!!");
        }
        context.unregisterReceiver(this);
    }
}

/*
 * Forwards font size change broadcasts to BroadcastHandlerService. registerFontSizeReceiver
 * registers one shared instance on the application context, and the static field stops later calls
 * from registering it again.
 */
package com.android.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.notes.utils.NoteLog;

public class SettingsBroadcastReceiver extends BroadcastReceiver {
    private static SettingsBroadcastReceiver instance;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without an action are dropped, since the service dispatches on the action.
        if (intent != null && intent.getAction() != null) {
            NoteLog.debug("SettingsBroadcastReceiver", "onReceive " + intent.getAction());
            BroadcastHandlerService.enqueueIntent(context, intent);
        }
    }

    public static void registerFontSizeReceiver(Context context) {
        if (instance == null) {
            instance = new SettingsBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.settings.font_size_changed");
            context.getApplicationContext().registerReceiver(instance, intentFilter);
        }
    }
}
